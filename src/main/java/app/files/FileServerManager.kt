/*
 * Tracks the file descriptors the client knows about and connects file-sharing stanza handling to
 * the XMPP connection. onUpdate must run first: it stores the connection and registers the
 * extension providers and listeners, and onClose undoes those registrations. Descriptors enter
 * through addFileDescriptor, either directly or via createFileDescriptor from out-of-band data.
 * They are looked up with findFileDescriptor, and attachCachedFiles gives them local files from
 * the on-disk cache. A fresh authentication fetches user capabilities, while a resumed one
 * schedules a reset of authPending. Companion helpers copy EXIF tags between images, delete a
 * descriptor's files and attach a descriptor to its stored message.
 */
package app.files

import android.content.Context
import androidx.exifinterface.media.ExifInterface
import app.chat.DatabaseMgr
import app.chat.getMessageByFileDescriptorId
import list.ArrayItemList
import lifecycle.ShutdownAware
import solleza.RootReport
import app.manager.CallbackListener
import app.manager.Message2
import app.lifecycle.Refreshable
import app.lifecycle.Switchable
import logging.Logger
import app.manager.FileServerListener
import infrastructure.Infrastructure
import app.network.CallContext
import infra.rest.listeners.RainbowResult
import app.xmpp.WebSocketConnection
import com.torvitec.infra.xmpp.packetextension.managementreceipt.FileExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ManagementExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ThumbnailExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.TranscriptionExtension
import com.torvitec.infra.xmpp.packetextension.outofband.OutOfBandExtension
import java.io.File
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.provider.ProviderManager

/**
 * Each descriptor id sits in at most one of activeFiles or queuedFiles, because addFileDescriptor
 * removes any existing entry before adding. Connection registrations made in onUpdate are
 * undone in onClose.
 */
class FileServerMgr(val context: Context, val callContext: CallContext) : CallbackListener,
    Switchable, Refreshable, ConnectionListener, ShutdownAware {
    /**
     * Receives this manager. onUpdate registers it for NORMAL-type messages, and onClose removes
     * it.
     */
    val stanzaListener = FileReceiptListener(this)
    val listeners = LinkedHashSet<FileServerListener>()
    val fileServerCache = FileServerCache(context)
    val queuedFiles = ArrayItemList<RainbowFileDescriptor>()
    val activeFiles = ArrayItemList<RainbowFileDescriptor>()
    /**
     * Keyed by descriptor id. onDownloadStop drops the entry for a stopped download.
     */
    val downloadTimes = HashMap<String, Long>()
    val tasks = ConcurrentHashMap<String, IntRange>()
    /**
     * Ongoing uploads by descriptor id. removeCurrentUploads clears an id here and in
     * pendingUploads together.
     */
    val currentUploads = ConcurrentHashMap<String, RainbowFileDescriptor>()
    val uploadJobs = ConcurrentHashMap<String, Job>()
    val downloadJobs = ConcurrentHashMap<String, Deferred<RainbowResult<*>>>()
    val downloadIds = ConcurrentHashMap<String, Long>()
    val fileProgress = MutableStateFlow<Int?>(null)
    val publicUrl = MutableStateFlow<String?>(null)
    var userContact: FileCapabilities? = null

    /**
     * A plain LinkedHashMap keeps insertion order but, unlike currentUploads, is not thread-safe
     * on its own.
     */
    val pendingUploads = LinkedHashMap<String, RainbowFileDescriptor>()
    /**
     * Coroutines launched here run on the IO dispatcher.
     */
    val scope = CoroutineScope(
        RootReport.newJob() + Dispatchers.IO + CoroutineName("fileScope")
    )
    /**
     * Set only by onUpdate. Reading it earlier throws UninitializedPropertyAccessException, which
     * is why onClose checks isInitialized.
     */
    lateinit var connection: AbstractXMPPConnection
    /**
     * Set back to false by the timer task from scheduleAuthReset, which runs on that Timer's own
     * thread.
     */
    var authPending = false
    var callback: FileServerCallback? = null

    fun notifyListeners() {
        synchronized(listeners) {
            val iterator = listeners.iterator()
            while (iterator.hasNext()) {
                iterator.next().javaClass
            }
        }
    }

    /**
     * Detaches the local file, deletes the cached copy for this id, sets progress to -1 and
     * forgets the download time. An id with no cache entry or timing entry simply has nothing
     * removed.
     */
    fun onDownloadStop(fileDescriptor: RainbowFileDescriptor) {
        Logger.e("FileServerMgr", ">onDownloadStop")
        fileDescriptor.setLocalFile(null)
        fileServerCache.deleteCacheFile(fileDescriptor.id)
        fileDescriptor.setProgress(-1)
        downloadTimes.remove(fileDescriptor.id)
    }

    /**
     * Inserts or merges under the manager's lock. With replace false, an existing descriptor with
     * the same id absorbs the new data through updateFrom and stays the stored object. With
     * replace true, the new object takes its place. A null descriptor or an empty or null id is
     * ignored.
     */
    fun addFileDescriptor(fileDescriptor: RainbowFileDescriptor?, replace: Boolean) {
        synchronized(this) {
            val fileDescriptorId = fileDescriptor?.id

            // Early return if the id is null or empty
            if (fileDescriptor == null || fileDescriptorId.isNullOrEmpty()) return

            // Find existing RainbowFileDescriptor; unless replacing, merge into it and keep it
            var descriptor: RainbowFileDescriptor = fileDescriptor
            // Removing the found entry from both lists before re-adding keeps the id in exactly
            // one list, even when the merged owner now points to the other list.
            findFileDescriptor(fileDescriptorId)?.apply {
                activeFiles.remove(this)
                queuedFiles.remove(this)
                if (!replace) {
                    updateFrom(fileDescriptor)
                    descriptor = this
                }
            }

            // Add the RainbowFileDescriptor to the appropriate list
            val roomId = descriptor.ownerId
            // Only files owned by the connected user go to activeFiles. Any other owner goes to
            // queuedFiles.
            if (roomId != null && roomId == Infrastructure.InstanceHolder.getInstance().platformServices.configStore.userId) {
                activeFiles.add(descriptor)
            } else {
                queuedFiles.add(descriptor)
            }
        }
    }

    /**
     * Registers three extension providers under one namespace, plus a sync listener for NORMAL
     * messages, this object as a connection listener, and both call-context listener sets. onClose
     * removes each of these.
     */
    override fun onUpdate(connection: WebSocketConnection) {
        this.connection = connection
        ProviderManager.addExtensionProvider(
            "file",
            "jabber:iq:configuration",
            ManagementExtension.Provider(FileExtension::class.java)
        )
        ProviderManager.addExtensionProvider(
            "thumbnail",
            "jabber:iq:configuration",
            ManagementExtension.Provider(ThumbnailExtension::class.java)
        )
        ProviderManager.addExtensionProvider(
            "transcription",
            "jabber:iq:configuration",
            ManagementExtension.Provider(TranscriptionExtension::class.java)
        )
        this.connection.addSyncStanzaListener(stanzaListener, MessageTypeFilter.NORMAL)
        this.connection.addConnectionListener(this)
        callContext.listeners.add(this)
        callContext.seamlessListeners.add(this)
    }

    fun onRecordingReleased(roomName: String, roomId: String, recordingId: String) {
        synchronized(this.listeners) {
            val iterator = this.listeners.iterator()
            while (iterator.hasNext()) {
                iterator.next().javaClass
            }
        }
    }

    /**
     * A fresh session launches userCapabilities on the shared services scope. A resumed session
     * only schedules the authPending reset.
     */
    override fun authenticated(connection: XMPPConnection?, resumed: Boolean) {
        if (!resumed) {
            Logger.e("FileServerMgr", ">getUserCapabilities")
            Infrastructure.InstanceHolder.getInstance().services.launch { userCapabilities() }
        } else {
            scheduleAuthReset()
        }
    }

    /**
     * Only uploaded descriptors are matched. For id "abc" and extension "jpg", it looks for a
     * cache subdirectory named "abc" and takes the first file in it whose name starts with "jpg".
     * When the id is null, it takes the first top-level cache file starting with the extension
     * instead. The cache directory is created if missing, and a descriptor with no match keeps its
     * current local file.
     */
    fun attachCachedFiles(list: List<RainbowFileDescriptor>) {
        for (fileDescriptor in list) {
            if (fileDescriptor.isUploaded) {
                val id = fileDescriptor.id
                val s = fileDescriptor.extension.orEmpty()
                Logger.i("FileServerCacheMgr", ">findFileStartingBy")
                val dir = fileServerCache.dir()
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                val listFiles = dir.listFiles()
                var file: File? = null
                if (listFiles != null) {
                    search@ for (file2 in listFiles) {
                        if (file2.name == id) {
                            val listFiles2 = file2.listFiles()
                            if (listFiles2 != null) {
                                for (file3 in listFiles2) {
                                    // The prefix match is case-sensitive. A missing extension
                                    // becomes "", and every name starts with "", so the first
                                    // listed file in the directory matches.
                                    if (file3.name.startsWith(s, false)) {
                                        file = file3
                                        break@search
                                    }
                                }
                                continue
                            } else {
                                continue
                            }
                        } else if (id == null) {
                            if (file2.name.startsWith(s, false)) {
                                file = file2
                                break
                            }
                        } else {
                            continue
                        }
                    }
                }
                if (file != null) {
                    fileDescriptor.setLocalFile(file)
                }
            }
        }
    }

    /**
     * Delegates the whole fetch to FetchDescriptorCoroutine and returns its result, passing the
     * optional callback through.
     */
    suspend fun withFileScope(str: String, callback: ((RainbowFileDescriptor) -> Any?)?): RainbowResult<*> {
        return FetchDescriptorCoroutine(str, this, callback).invoke()
    }

    /**
     * Searches activeFiles before queuedFiles and returns the first descriptor with a matching id.
     * An empty id logs a warning and yields null.
     */
    fun findFileDescriptor(fileDescriptorId: String): RainbowFileDescriptor? {
        if (fileDescriptorId.isEmpty()) {
            Logger.w("FileServerMgr", "fileDescriptorId is empty")
            return null
        }
        return activeFiles.snapshot().firstOrNull { it.id == fileDescriptorId }
            ?: queuedFiles.snapshot().firstOrNull { it.id == fileDescriptorId }
    }

    fun createFileDescriptor(outOfBandData: OutOfBandExtension): RainbowFileDescriptor? {
        Logger.e("FileServerMgr", ">createFileDescriptor")
        // The descriptor id is the last path segment of the URL: for "files/v1/xyz", the id is
        // "xyz".
        val split = outOfBandData.url.split("/").toTypedArray<String>()
        val str = if (split.isEmpty()) {
            null
        } else {
            split[split.size - 1]
        }
        // A URL ending in "/" gives an empty last segment, so no descriptor is created and null is
        // returned.
        if (str != null && str.isNotEmpty()) {
            // A new descriptor is registered before its fields are filled. An existing one is
            // reused, and the out-of-band values below overwrite its fields.
            var fileDescriptor = findFileDescriptor(str)
            if (fileDescriptor == null) {
                fileDescriptor = RainbowFileDescriptor()
                fileDescriptor.id = str
                addFileDescriptor(fileDescriptor, false)
            }
            fileDescriptor.fileName = outOfBandData.filename
            fileDescriptor.typeMime = outOfBandData.mime
            fileDescriptor.size = outOfBandData.size
            fileDescriptor.duration = outOfBandData.duration
            fileDescriptor.flags = outOfBandData.index
            fileDescriptor.version = outOfBandData.count
            return fileDescriptor
        }
        return null
    }

    /**
     * Each call creates a new Timer and, after 2000 ms, sets authPending to false.
     */
    fun scheduleAuthReset() {
        Timer().schedule(object : TimerTask() {
            override fun run() {
                authPending = false
            }
        }, 2000)
    }

    override fun refresh() {
        scheduleAuthReset()
    }

    /**
     * Only empties in-memory collections. Connection and call-context registrations are removed by
     * onClose instead.
     */
    override fun shutdown() {
        listeners.clear()
        queuedFiles.clear()
        activeFiles.clear()
        pendingUploads.clear()
    }

    override fun setEnabled(enabled: Boolean) {
        if (enabled) {
            scheduleAuthReset()
        }
    }

    /**
     * Removes from both lists, since the caller need not know which list holds the descriptor.
     */
    fun removeDescriptor(fileDescriptor: RainbowFileDescriptor) {
        activeFiles.remove(fileDescriptor)
        queuedFiles.remove(fileDescriptor)
    }

    /**
     * Removing an absent id from either map does nothing.
     */
    fun removeCurrentUploads(id: String) {
        Logger.i("FileServerMgr", ">removeCurrentUploads $id")
        currentUploads.remove(id)
        pendingUploads.remove(id)
    }

    override fun onClose() {
        if (this::connection.isInitialized) {
            ProviderManager.removeExtensionProvider("file", "jabber:iq:configuration")
            ProviderManager.removeExtensionProvider("thumbnail", "jabber:iq:configuration")
            ProviderManager.removeExtensionProvider("transcription", "jabber:iq:configuration")
            connection.removeSyncStanzaListener(stanzaListener)
            connection.removeConnectionListener(this)
        }
        callContext.listeners.remove(this)
        callContext.seamlessListeners.remove(this)
    }

    companion object {
        /**
         * The EXIF tag names that saveExifAttributes copies from one image to another.
         */
        val exifTags = listOf(
            "DateTime",
            "ExposureTime",
            "Flash",
            "FocalLength",
            "GPSAltitude",
            "GPSAltitudeRef",
            "GPSDateStamp",
            "GPSLatitude",
            "GPSLatitudeRef",
            "GPSLongitude",
            "GPSLongitudeRef",
            "GPSProcessingMethod",
            "GPSTimeStamp",
            "Make",
            "Model",
            "WhiteBalance",
            "ISOSpeed",
            "ApertureValue",
            "DateTimeOriginal",
            "SubSecTimeOriginal",
            "SubSecTimeDigitized",
            "DateTimeDigitized",
            "SubSecTime"
        )

        /**
         * A null source does nothing. Opening either file or saving can throw IOException, which
         * propagates to the caller.
         */
        @Throws(IOException::class)
        fun saveExifAttributes(from: File?, to: File) {
            if (from == null) {
                return
            }
            val oldExifInterface = ExifInterface(from.path)
            val newExifInterface = ExifInterface(to.path)

            // Copy the selected tags from the source image, then write them into the destination file
            for (tag in exifTags) {
                // getAttribute returns null for a tag missing from the source, and setAttribute
                // with null removes that tag in the destination. After this loop, the listed tags
                // in the destination match the source.
                newExifInterface.setAttribute(tag, oldExifInterface.getAttribute(tag))
            }
            newExifInterface.saveAttributes()
        }

        /**
         * Deletes the local file only for uploaded descriptors, but deletes the downloaded file in
         * every case. It then marks the descriptor DELETED and notifies its listeners.
         */
        @JvmStatic
        fun deleteFiles(fileDescriptor: RainbowFileDescriptor?) {
            if (fileDescriptor == null) {
                return
            }

            if (fileDescriptor.isUploaded) {
                val localFile = fileDescriptor.localFile
                localFile?.delete()
            }

            fileDescriptor.downloadedFile?.delete()
            fileDescriptor.state = RainbowFileDescriptor.FileState.DELETED
            fileDescriptor.notifyListeners()
        }

        /**
         * Looks up the stored message that references this descriptor's id and attaches the
         * descriptor to it. When the message has an owner JID, the message is also set as that
         * room's subject. Nothing happens if no message matches.
         */
        @JvmStatic
        fun attachDescriptor(fileDescriptor: RainbowFileDescriptor) {
            val databaseMgr = Infrastructure.InstanceHolder.getInstance().databaseMgr as DatabaseMgr
            // runBlocking blocks the calling thread until the database lookup finishes.
            val msgByFileDescId = runBlocking { databaseMgr.getMessageByFileDescriptorId(fileDescriptor.id) }
            if (msgByFileDescId != null) {
                val message: Message2 = msgByFileDescId.toMessage()
                message.fileDescriptor = fileDescriptor

                val jid = msgByFileDescId.ownerJid
                if (jid != null) {
                    databaseMgr.setRoomSubject(jid, message)
                }
            }
        }
    }
}
