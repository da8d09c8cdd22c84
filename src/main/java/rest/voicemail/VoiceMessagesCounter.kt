/*
 * Serializable single count held in new, which must be present when decoding.
 */
package rest.voicemail

import kotlinx.serialization.Serializable

@Serializable
data class VoiceMessagesCounter(
    val new: Int
)
