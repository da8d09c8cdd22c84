/*
 * Describes one stored file: persisted metadata, plus transient local state such as the local
 * copy, download progress and flags derived from tags. Listeners registered in the descriptor's
 * set are called on each change made through setLocalFile, setProgress and updateFrom. updateFrom
 * merges a newer descriptor into this one, and getDuration fills the duration lazily from tags or
 * from the local media. compareTo orders descriptors by upload date.
 */
package app.files

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.webkit.MimeTypeMap
import app.serializers.DateSerializer
import infrastructure.Infrastructure
import infrastructure.ServiceContainer
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonNames
import logging.Logger
import java.io.File
import java.util.Date
import java.util.HashSet
import java.util.concurrent.CopyOnWriteArrayList

@OptIn(ExperimentalSerializationApi::class)
@Serializable
@SerialName("com.torvitec.infra.manager.files.RainbowFileDescriptor")
class RainbowFileDescriptor : Comparable<RainbowFileDescriptor> {

    var uploading = false

    /**
     * A plain HashSet; notifyListeners copies it while holding the set's own monitor.
     */
    @Transient
    val listeners = HashSet<FileDescriptorListener>()

    @Transient
    var fileUri: Uri? = null

    @JvmField
    var fileName: String? = null
    var extension: String? = null
    var ownerId: String? = null
    /**
     * updateFrom replaces this with the other descriptor's list object, so after a merge both
     * descriptors hold the same list.
     */
    var viewers: MutableList<Viewer> = CopyOnWriteArrayList()
    var isUploaded = false
    var size: Long = 0

    @SerialName("typeMIME")
    var typeMime: String? = null
    @JvmField
    var id: String? = null
    var isExternal = false
    var transcription: String? = null
    var backendType: String? = null

    /**
     * On decoding, a "dateToSort" key is also accepted for this field.
     */
    @Serializable(with = DateSerializer::class)
    @JsonNames("dateToSort")
    var uploadedDate: Date? = null

    @Serializable(with = DateSerializer::class)
    var registrationDate: Date? = null

    var thumbnail: FileDescriptorThumbnail = FileDescriptorThumbnail()

    /**
     * Stays at -1 until setProgress is called, which also notifies listeners.
     */
    @JvmField
    @Transient
    var progress = -1

    var isFilePreviewAvailable = true

    @Transient
    var state: FileState = FileState.OTHER

    @JvmField
    @Transient
    var localFile: File? = null

    @Transient
    var downloadedFile: File? = null

    // Voicemail state remembered from a merged descriptor
    @Transient
    var voicemailFlag = false

    /**
     * A value of zero or less means not yet known; getDuration fills it in for voicemails.
     */
    @JvmField
    @Transient
    var duration = -1F

    var tags: FileDescriptorTags = FileDescriptorTags()

    // Location state remembered from a merged descriptor
    @Transient
    var myLocationFlag = false

    @Transient
    var latitude = 0.0

    @Transient
    var longitude = 0.0

    @Transient
    var isTranscribed = false

    @Transient
    var isAsyncCopy = false

    @Transient
    var flags = 0

    @Transient
    var version = 1

    @Transient
    var metadataDate: Date? = null

    @Transient
    var metadataName: String? = null

    @Transient
    var metadataId: String? = null

    var md5sum: String? = null

    var isClean = false

    var transcriptionStatus: TranscriptionStatus = TranscriptionStatus.NONE

    /**
     * toString yields the lowercase label, e.g. "resolved".
     */
    enum class FileState(private val stateName: String) {
        RESOLVED("resolved"),
        DELETED("deleted"),
        OTHER("other");

        override fun toString(): String = stateName

        companion object
    }

    /**
     * Drops everything from the first dot of fileName, then appends the MIME-derived extension,
     * else the stored extension. For example, "report.v2.pdf" with typeMime "application/pdf"
     * gives "report.pdf", and "notes" with no MIME and extension "txt" gives "notes.txt". A null
     * fileName gives "".
     */
    val fileNameWithExtension: String
        get() {
            val fullName = fileName ?: return ""
            val mime = typeMime
            var ext: String? = null

            if (!mime.isNullOrEmpty()) {
                ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime)
                // The extension the platform map returns for audio/mp4, "m4a", is replaced with
                // "mp4".
                if ("m4a" == ext && "audio/mp4" == mime) ext = "mp4"
            }

            val sb = StringBuilder(Regex("\\.").split(fullName, 0)[0])
            if (!ext.isNullOrEmpty()) {
                sb.append(".").append(ext)
            } else if (!extension.isNullOrEmpty()) {
                sb.append(".").append(extension)
            }

            return sb.toString()
        }

    /**
     * Descriptors without an upload date sort before dated ones, and two undated ones compare
     * equal.
     */
    override fun compareTo(other: RainbowFileDescriptor) = when {
        uploadedDate == null && other.uploadedDate == null -> 0
        uploadedDate == null -> -1
        other.uploadedDate == null -> 1
        else -> uploadedDate!!.compareTo(other.uploadedDate!!)
    }

    /**
     * A duration in tags always wins. Otherwise, only a voicemail with a non-positive duration
     * reads the local file's duration in milliseconds, e.g. "45300" becomes 45.3 seconds.
     * Non-voicemails return the stored value, -1 by default.
     */
    fun getDuration(): Float {
        tags.duration?.let { return it.toFloat() }

        if (duration <= 0 && isVoicemail()) {
            var mediaDuration = 0f
            localFile?.let {
                try {
                    val uri = Uri.fromFile(it)
                    val retriever = MediaMetadataRetriever()
                    val time = try {
                        retriever.setDataSource(Infrastructure.appContext, uri)
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    } finally {
                        retriever.release()
                    }
                    mediaDuration = time?.toFloat() ?: 0f
                    mediaDuration /= 1000
                } catch (e: Exception) {
                    Logger.error("RainbowFileDescriptor", "Error while retrieving duration of $localFile : $e")
                }
            }
            // Assigned even when there is no local file or reading failed, so the result is 0 and
            // the next call tries again.
            duration = mediaDuration
        }
        return duration
    }

    /**
     * Joins the configured server URL with the file id, e.g. ".../fileserver/v1.0/files/abc".
     */
    fun getFileUrl(): String {
        val currentConfiguration =
            (Infrastructure.InstanceHolder.getInstance().platformServices as ServiceContainer).configStore.serverUrl
        return "$currentConfiguration/api/rainbow/fileserver/v1.0/files/$id"
    }

    /**
     * voicemailFlag keeps the status set by updateFrom even when the current tags carry another
     * purpose.
     */
    fun isVoicemail(): Boolean {
        return listOf("voicemail", "rvcp_voice_message", "oxo_voice_message")
            .contains(tags.purpose) || voicemailFlag
    }

    fun isMyLocation(): Boolean = tags.purpose == "my_location" || myLocationFlag

    fun notifyListeners() {
        // Listeners are called on a copy made under the lock, so a listener may add or remove
        // listeners from onChanged without disturbing this loop, and callbacks run without holding
        // the lock.
        val snapshot = synchronized(listeners) { listeners.toTypedArray() }
        for (listener in snapshot) {
            listener?.onChanged()
        }
    }

    /**
     * Listeners are notified for every call, including a null file or a non-video MIME type.
     */
    fun setLocalFile(file: File?) {
        this.localFile = file
        if (this.typeMime != null && this.typeMime!!.startsWith("video/") && file != null) {
            val context: Context = Infrastructure.appContext
            if (file.exists()) {
                // Reads the video duration; the value itself is not kept
                try {
                    val retriever = MediaMetadataRetriever()
                    try {
                        retriever.setDataSource(context, Uri.parse(file.absolutePath))
                        val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        time?.toLong()
                    } finally {
                        retriever.release()
                    }
                } catch (e: Exception) {
                    Logger.error("FileUtil", "File.getMediaDuration $e")
                }
            }
        }
        notifyListeners()
    }

    fun setFileName(fileName: String?) {
        // Colons are removed, e.g. "a:b.txt" becomes "ab.txt"; updateFrom also goes through here.
        this.fileName = fileName?.replace(":", "")
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        notifyListeners()
    }

    /**
     * Id, name, extension, owner and MIME are copied only when non-empty; dates, local file,
     * downloaded file and md5sum only when non-null; and state only when it is not OTHER. Every
     * field from isUploaded on is overwritten unconditionally, even with the other's defaults. One
     * merge can notify listeners several times.
     */
    fun updateFrom(other: RainbowFileDescriptor?) {
        if (other == null) return

        if (!other.id.isNullOrEmpty()) this.id = other.id
        if (!other.fileName.isNullOrEmpty()) this.setFileName(other.fileName)
        if (!other.extension.isNullOrEmpty()) this.extension = other.extension
        if (!other.ownerId.isNullOrEmpty()) this.ownerId = other.ownerId
        if (!other.typeMime.isNullOrEmpty()) this.typeMime = other.typeMime
        other.uploadedDate?.let { this.uploadedDate = other.uploadedDate }
        other.registrationDate?.let { this.registrationDate = other.registrationDate }
        other.localFile?.let { setLocalFile(other.localFile) }
        other.downloadedFile?.let {
            this.downloadedFile = other.downloadedFile
            notifyListeners()
        }
        if (other.state != FileState.OTHER) {
            this.state = other.state
            notifyListeners()
        }
        other.md5sum?.let { this.md5sum = other.md5sum }
        this.isUploaded = other.isUploaded
        this.size = other.size
        this.viewers = other.viewers
        // Tags and thumbnail objects are shared with the other descriptor, not copied.
        this.tags = other.tags
        this.thumbnail = other.thumbnail
        this.transcriptionStatus = other.transcriptionStatus
        this.transcription = other.transcription
        this.voicemailFlag = other.isVoicemail()
        // True for a not-yet-uploaded file tagged "async_copy", or when the other descriptor
        // already had the flag.
        this.isAsyncCopy = (!other.isUploaded && other.tags.purpose == "async_copy") || other.isAsyncCopy
        this.myLocationFlag = other.isMyLocation()

        // After the previous line this reflects the other's location status. Tag coordinates win,
        // the other's stored values are the fallback, and non-location files keep their
        // coordinates unchanged.
        if (isMyLocation()) {
            latitude = other.tags.latitude?.toDouble() ?: other.latitude
            longitude = other.tags.longitude?.toDouble() ?: other.longitude
        }

        // May make the other descriptor read its own media file and cache the result there.
        this.duration = other.getDuration()
        this.isTranscribed = other.tags.transcoded || other.isTranscribed
        // Conference recording tags win over values the other descriptor already held.
        this.metadataDate = other.tags.conferenceRecording?.recordingStartDate ?: other.metadataDate
        this.metadataName = other.tags.conferenceRecording?.roomName ?: other.metadataName
        this.metadataId = other.tags.conferenceRecording?.roomId ?: other.metadataId

        notifyListeners()
    }
}
