/*
 * Serializable payload that links a viewer, given by type and id, to a file descriptor id, with
 * every field defaulted.
 */
package app.filestorage

import app.files.Viewer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.file.ShareFile")
data class ShareFile(
    val type: Viewer.Type = Viewer.Type.USER,
    val viewerId: String = "",
    val fileDescriptorId: String = ""
)
