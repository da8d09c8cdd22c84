/*
 * Serializable payload that names a viewer by type and id and a file by path, basename and id,
 * with every field defaulted.
 */
package app.filestorage

import app.files.Viewer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.file.ShareExternalFile")
data class ShareExternalFile(
    val type: Viewer.Type = Viewer.Type.USER,
    val viewerId: String = "",
    val path: String = "",
    val basename: String = "",
    val fileId: String = ""
)
