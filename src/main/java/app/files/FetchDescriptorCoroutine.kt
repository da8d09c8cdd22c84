/*
 * Resolves a file descriptor by id. It reuses or creates a local descriptor, passes it to the
 * optional callback, then refreshes it from the server unless it is marked DELETED. On success the
 * fetched descriptor is registered with the manager and stored through
 * FileServerMgr.attachDescriptor. The descriptor found by id afterwards is marked RESOLVED and
 * gets the follow-ups: resolving missing user-viewer contacts, attaching cached files, dropping a
 * stale local copy and possibly starting a voicemail download. On failure, two detail codes remove
 * the descriptor; other errors only notify the queued and active lists.
 */
package app.files

import app.network.api.RetrofitBuilder
import app.prefs.LogUtils
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import infrastructure.Infrastructure
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import logging.Logger
import java.io.IOException

class FetchDescriptorCoroutine(private val fileId: String,private val manager: FileServerMgr, private val callback: ((RainbowFileDescriptor) -> Any?)?) {
    suspend fun invoke(): RainbowResult<*> {
        val tag = "FileServerMgr"

        LogUtils.logWithTag("fetchFileDescriptorById: ", fileId, tag)
        var existingFileBis = manager.findFileDescriptor(fileId)

        // A placeholder holding only the id is registered, so the callback and later lookups have
        // an object before the server replies.
        var fileDescriptor = existingFileBis ?: RainbowFileDescriptor().apply {
            this.id = fileId
            manager.addFileDescriptor(this, false)
        }

        // The callback runs before the network call, so it may receive a placeholder or earlier
        // cached state.
        callback?.invoke(fileDescriptor)

        if (fileDescriptor.state == RainbowFileDescriptor.FileState.DELETED) {
            Logger.warn(tag, "fetchFileDescriptorById : file deleted " + fileDescriptor.id)
            return RainbowResult.success(fileDescriptor)
        }

        // The checksum is captured before the refresh so it can be compared with the server's
        // value afterwards.
        val md5sum = fileDescriptor.md5sum
        val result = RetrofitBuilder.settingsService.getFile(fileId)

        if (result.isSuccess) {
            fileDescriptor = result.value!!
            LogUtils.logWithTag("fetch file descriptor success for ", fileId, tag)
            manager.addFileDescriptor(fileDescriptor, false)

            // Store in DB
            FileServerMgr.attachDescriptor(fileDescriptor)

            // The follow-ups and the returned value use whatever descriptor the manager holds for
            // the id after registration, falling back to the fetched one if it finds none.
            existingFileBis = manager.findFileDescriptor(fileId)
            existingFileBis?.let { fileExisting ->
                fileExisting.state = RainbowFileDescriptor.FileState.RESOLVED
                fileExisting.notifyListeners()

                // Fetch the contacts of user viewers that are missing from the cache
                fileExisting.viewers.forEach { viewer ->
                    val viewerRole: Viewer.Type = viewer.type
                    val viewerId: String = viewer.id
                    if (viewerRole === Viewer.Type.USER && Infrastructure.InstanceHolder.getInstance().contactCacheMgr.getContactFromIdInternal(viewerId) == null) {
                        Infrastructure.InstanceHolder.getInstance().contactCacheMgr.resolveContactById(viewerId)
                    }
                }

                manager.attachCachedFiles(listOf(fileExisting))

                // An existing local file is deleted and detached only when a checksum was known
                // before the refresh and differs now; an earlier null or empty checksum never
                // triggers this.
                if (!md5sum.isNullOrEmpty() && md5sum != fileExisting.md5sum) {
                    fileExisting.localFile?.run {
                        if (exists()) {
                            try {
                                fileExisting.localFile?.delete()
                                fileExisting.setLocalFile(null)
                            } catch (e: IOException) {
                                Logger.warn(tag, "Could not delete file")
                            }
                        }
                    }
                }

                if (fileExisting.isVoicemail() && fileExisting.localFile == null && (fileExisting.tags.transcoded || fileExisting.isTranscribed)) {
                    val progress = fileExisting.progress
                    // A download is launched only when progress is below 0, as set after a failed
                    // download, or at 100 or more.
                    if ((progress < 0 || progress >= 100)) {
                        Infrastructure.InstanceHolder.getInstance().services.launch { DownloadFileJob(manager, fileExisting).invoke() }
                    }
                }

            }

            return RainbowResult.success(existingFileBis ?: fileDescriptor)
        } else {
            val failureResult = RainbowResult.failure<Any>(result.error as Failure)
            failureResult.error?.let { error ->
                Logger.error(tag, "fetch file descriptor error for $fileId")
                existingFileBis = manager.findFileDescriptor(fileId)
                existingFileBis?.let { existingFile ->
                    if (error.detailsCode == 403001 || error.detailsCode == 404000) {
                        manager.removeDescriptor(existingFile)
                    } else {
                        synchronized(manager) {
                            manager.queuedFiles.notifyChanged()
                            manager.activeFiles.notifyChanged()
                        }
                    }
                }
            }
            return failureResult
        }
    }
}
