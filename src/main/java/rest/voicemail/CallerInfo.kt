/*
 * Serializable caller details; jid and the three name fields may hold null.
 */
package rest.voicemail

import kotlinx.serialization.Serializable

@Serializable
data class CallerInfo(
    val number: String = "",
    val jid: String?,
    val firstName: String?,
    val lastName: String?,
    val name: String?
)
