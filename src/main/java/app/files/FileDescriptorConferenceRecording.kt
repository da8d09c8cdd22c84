/*
 * Serializable conference-recording metadata, with every field nullable and defaulting to null;
 * the start date is encoded by DateSerializer, which decides its wire format.
 */
package app.files

import app.serializers.DateSerializer
import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.manager.files.FileDescriptorConferenceRecording")
class FileDescriptorConferenceRecording (
    var roomId: String? = null,
    var roomName: String? = null,
    var recordingStartDate: @Serializable(with = DateSerializer::class) Date? = null,
)
