/*
 * Holds the serializable thumbnail state for a file descriptor: whether a thumbnail exists, when
 * one was requested, and its size.
 */
package app.files

import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.serializers.DateSerializer

@Serializable
@SerialName("com.torvitec.infra.manager.files.FileDescriptorThumbnail")
class FileDescriptorThumbnail(

    var availableThumbnail: Boolean = false
    , @Serializable(with = DateSerializer::class) var wantThumbnailDate: Date? = null
    , var size: Long? = null

)
