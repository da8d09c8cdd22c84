/*
 * Request body for transcription; every field defaults to null, so any subset can be sent.
 */
package app.filestorage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.file.GenerateTranscript")
data class GenerateTranscript(
    val conversationId: String? = null,
    val msgId: String? = null,
    val conversationTo: String? = null
)
