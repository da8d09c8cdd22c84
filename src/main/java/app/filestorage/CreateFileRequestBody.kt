/*
 * Serializable request body for creating a file descriptor: name, extension and size are fixed at
 * construction, while viewers and the optional flags start null and are set afterwards.
 */
package app.filestorage

import app.files.Viewer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.file.CreateFileDescriptorRequestBody")
class CreateFileRequestBody(
    val fileName: String,
    val extension: String?,
    val size: Long
) {
    var viewers: List<Viewer>? = null
    var voicemessage: Boolean? = null
    var duration: Float? = null
    var encoding: Boolean? = null
    var ccarelogs: Boolean? = null
    var ccareclientlogs: Boolean? = null
}
