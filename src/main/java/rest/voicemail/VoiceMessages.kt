/*
 * Serializable voicemail listing; missing counters decode as zero and a missing list decodes as
 * empty.
 */
package rest.voicemail

import kotlinx.serialization.Serializable

@Serializable
data class VoiceMessages(
    val counters: Counters = Counters(),
    val voiceMessageList: List<Voicemail> = emptyList()
)
