/*
 * Decoded by kotlinx from the server's lower-case names; IN_PROGRESS is written as "in progress",
 * with a space.
 */
package app.files

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Transcription state of an audio file, as the server names it.
 */
@Serializable
@SerialName("com.torvitec.infra.manager.files.TranscriptionStatus")
enum class TranscriptionStatus {
    @SerialName("none") NONE,
    @SerialName("pending") PENDING,
    @SerialName("in progress") IN_PROGRESS,
    @SerialName("available") AVAILABLE,
    @SerialName("abort") ABORT,
}
