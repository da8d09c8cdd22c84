/*
 * Serializable pair of method and url strings; a missing method decodes as "*".
 */
package app.user2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.user.Match")
class Match(
    val method: String = "*",
    val url: String = ""
)
