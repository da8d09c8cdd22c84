/*
 * Serializable pair of key and value strings, each falling back to its default when missing.
 */
package app.user2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.user.Header")
class Header(
    val key: String = "",
    val value: String = ""
)
