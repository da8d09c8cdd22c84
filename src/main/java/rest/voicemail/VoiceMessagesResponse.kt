package rest.voicemail

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wrapper for a payload whose single field is named "voicemessages"; the serial name fixes the
 * type identifier independent of this package.
 */
@Serializable
@SerialName("com.torvitec.infra.rest.voicemail.VoiceMessagesResponse")
data class VoiceMessagesResponse(
    val voicemessages: VoiceMessages
)
