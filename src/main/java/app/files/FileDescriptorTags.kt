/*
 * Serializable tag set for a file descriptor, holding purpose, coordinates, duration and optional
 * nested conference-recording metadata; transcoded defaults to true and every other field to null.
 */
package app.files

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.manager.files.FileDescriptorTags")
class FileDescriptorTags (
    var purpose: String? = null,
    var longitude: Double? = null,
    var latitude: Double? = null,
    var conferenceRecording: FileDescriptorConferenceRecording? = null,
    var transcoded: Boolean = true,
    var duration: Float? = null,
)
