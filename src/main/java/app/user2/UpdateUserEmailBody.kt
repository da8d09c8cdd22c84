/*
 * Serializable body of email and type strings; neither has a default, so decoding fails when
 * either is missing.
 */
package app.user2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.user.UpdateUserEmailBody")
class UpdateUserEmailBody(
    val email: String,
    val type: String
)
