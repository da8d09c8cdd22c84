/*
 * Describes one party in a call-log entry; only number must be present when decoding, while
 * omitted fields take the shown defaults.
 */
package calllogs

import kotlinx.serialization.Serializable

@Serializable
data class CallLogParty (
    val number: String,
    val jid: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val displayName: String? = null,
    val type: PartyType = PartyType.USER,
    val voicemail: Boolean = false,
) {
}
