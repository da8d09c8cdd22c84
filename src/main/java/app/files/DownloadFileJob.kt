/*
 * Downloads a file descriptor's content and shares one running download per id among concurrent
 * callers. The job first looks in the manager's downloadJobs map for a Deferred under the same id
 * and awaits it. Otherwise it starts a DownloadTask in the manager's scope, registers it under the
 * id, awaits it and then unregisters it. The task either feeds a temporary URL to Android's
 * DownloadManager and polls it every second for progress, or hands off to
 * DownloadByPartsCoroutine.
 */
package app.files

import android.app.DownloadManager
import android.content.Context
import android.database.Cursor
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.core.net.toUri
import app.network.api.RetrofitBuilder
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import infrastructure.Infrastructure
import infrastructure.ServiceContainer
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import logging.Logger
import privacy.SdpCleaner.clean

@Suppress("DEPRECATION")
class DownloadFileJob(private val fileServerMgr: FileServerMgr, private val mFileDescriptor: RainbowFileDescriptor) {

    /**
     * When another caller is already downloading this id, its result is reused. An error comes
     * back as a failure, and a RainbowFileDescriptor value comes back as a success.
     */
    suspend operator fun invoke(): RainbowResult<*> {
        val runningJobs = fileServerMgr.downloadJobs
        Logger.info("FileServerMgr", ">downloadFile")
        val fileDescriptorId = mFileDescriptor.id
        if (fileDescriptorId.isNullOrEmpty()) {
            Logger.warn("FileServerMgr", "fileDescriptor id is null or empty")
            return RainbowResult.failure<Any>(Failure("fileDescriptor id is null or empty"))
        }
        // An entry that is not a Deferred counts as no running download.
        val existingJob = runningJobs[fileDescriptorId] as? Deferred<*>
        if (existingJob != null) {
            Logger.info("FileServerMgr", clean(mFileDescriptor.fileName) + "is already downloading")
            val previousResult = existingJob.await() as? RainbowResult<*>
            if (previousResult != null) {
                val error = previousResult.error
                if (error != null) {
                    return RainbowResult.failure<Any>(error)
                } else {
                    // A success whose value is not a RainbowFileDescriptor, such as null, falls
                    // out of this when, and a new download starts below.
                    when (val value = previousResult.value) {
                        is RainbowFileDescriptor -> return RainbowResult.success(value)
                    }
                }
            }
        }
        if (fileDescriptorId.isEmpty()) {
            Logger.error("FileServerMgr", clean(mFileDescriptor.fileName) + " has no id")
            return RainbowResult.failure<Any>(Failure(clean(mFileDescriptor.fileName) + " has no id"))
        }
        // The task runs in fileServerMgr.scope, not the caller's scope. Cancelling this caller
        // while it awaits does not cancel the download itself.
        val newJob = fileServerMgr.scope.async {
            DownloadTask(fileServerMgr, mFileDescriptor, fileDescriptorId).run()
        }
        // The finally removes the entry on success, failure or cancellation. A later call for the
        // same id then starts a fresh download instead of awaiting a finished job.
        return try {
            runningJobs[fileDescriptorId] = newJob
            newJob.await()
        } finally {
            runningJobs.remove(fileDescriptorId)
        }
    }

    /**
     * Performs one download for an id already checked as non-empty. It updates the descriptor's
     * progress and local file as it goes, and returns either a success carrying the descriptor or
     * a failure.
     */
    class DownloadTask(private val fileServerMgr: FileServerMgr, private val mFileDescriptor: RainbowFileDescriptor, private val mFileDescriptorId: String) {

        suspend fun run(): RainbowResult<*> {
            val context = fileServerMgr.context
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val networkInfo = connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
            // The path counts as disabled only when an active network exists but lacks VALIDATED.
            // With no connectivity service or no active network, networkInfo is null and the
            // DownloadManager path stays open.
            val downloadManagerIsDisabled = networkInfo != null && !networkInfo.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            // Read from config storage, with true as the default when the key is absent.
            val downloadManagerIsEnabled = (Infrastructure.InstanceHolder.getInstance().platformServices as ServiceContainer).configStore.storage.getBoolean("rainbow.parameters.allow.download.manager", true)
            // The DownloadManager path needs all three conditions: the network is not flagged
            // unvalidated, the config allows it, and publicUrl or its value is null.
            if (!downloadManagerIsDisabled && downloadManagerIsEnabled && (fileServerMgr.publicUrl == null || fileServerMgr.publicUrl?.value == null)) {
                val tempUrlResponse = RetrofitBuilder.settingsService.getTemporaryUrl(mFileDescriptorId)
                // A failed temporary-URL lookup has its error cast to Failure and becomes the
                // result.
                val result: RainbowResult<*> = if (!tempUrlResponse.isSuccess) {
                    RainbowResult.failure<Any>(tempUrlResponse.error as Failure)
                } else {
                    val temporaryUrl = tempUrlResponse.value!!
                    // The cache file is the DownloadManager destination, and the same file is
                    // attached to the descriptor on success.
                    val file = fileServerMgr.fileServerCache.getCacheFile(null, mFileDescriptorId, mFileDescriptor.fileNameWithExtension)
                    val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    val req: DownloadManager.Request = DownloadManager.Request(temporaryUrl.url.toUri())
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                        .setDestinationUri(file.toUri())
                    val reference: Long = downloadManager.enqueue(req)
                    // The enqueue reference is kept under the descriptor id, and this task removes
                    // it only after a successful download.
                    fileServerMgr.downloadIds[mFileDescriptorId] = reference
                    mFileDescriptor.setProgress(0)

                    var finishDownload = false
                    var progress = 0

                    // Poll the download manager every second until the download ends
                    while (!finishDownload) {
                        // The try covers the whole poll, so an exception from the query or the
                        // cursor ends the task with a failure result.
                        try {
                            val cursor: Cursor = downloadManager.query(DownloadManager.Query().setFilterById(reference))
                            cursor.use {
                                // If the query returns no row, the task calls onDownloadStop and
                                // still returns a success carrying the descriptor.
                                if (!cursor.moveToFirst()) {
                                    Logger.error("FileServerMgr", "failed to download file ${clean(mFileDescriptor.fileName)}")
                                    fileServerMgr.onDownloadStop(mFileDescriptor)
                                    return RainbowResult.success(mFileDescriptor)
                                }
                                // Statuses other than these three, such as pending or paused, just
                                // wait for the next poll.
                                when (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                                    DownloadManager.STATUS_SUCCESSFUL -> {
                                        Logger.info("FileServerMgr", "download success : ${clean(mFileDescriptor.fileName)}")
                                        // The loop ends after this iteration's delay, with
                                        // progress at 100 and the local file set before the final
                                        // success.
                                        finishDownload = true
                                        progress = 100
                                        mFileDescriptor.setProgress(progress)
                                        mFileDescriptor.setLocalFile(file)
                                        fileServerMgr.downloadIds.remove(mFileDescriptorId)
                                    }

                                    DownloadManager.STATUS_RUNNING -> {
                                        val total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                                        // Progress is skipped while the total is negative, for
                                        // example -1 before the size is known. Multiplying in Long
                                        // before dividing keeps the percentage: 2,500,000 of
                                        // 10,000,000 bytes gives 25.
                                        if (total >= 0) {
                                            val downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                                            progress = (downloaded * 100L / total).toInt()
                                            mFileDescriptor.setProgress(progress)
                                        }
                                    }

                                    DownloadManager.STATUS_FAILED -> {
                                        val reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
                                        // If COLUMN_URI is absent, getColumnIndex returns -1 and
                                        // the log shows N/A.
                                        val uriColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_URI).takeIf { it >= 0 }
                                        val uri = uriColumnIndex?.let { cursor.getString(it) } ?: "N/A"
                                        // Turns the reason into its constant name for the log. Any
                                        // other number appears as UNKNOWN_CODE_ followed by the
                                        // number.
                                        val reasonName = when (reason) {
                                            DownloadManager.ERROR_UNKNOWN -> "ERROR_UNKNOWN"
                                            DownloadManager.ERROR_FILE_ERROR -> "ERROR_FILE_ERROR"
                                            DownloadManager.ERROR_UNHANDLED_HTTP_CODE -> "ERROR_UNHANDLED_HTTP_CODE"
                                            DownloadManager.ERROR_HTTP_DATA_ERROR -> "ERROR_HTTP_DATA_ERROR"
                                            DownloadManager.ERROR_TOO_MANY_REDIRECTS -> "ERROR_TOO_MANY_REDIRECTS"
                                            DownloadManager.ERROR_INSUFFICIENT_SPACE -> "ERROR_INSUFFICIENT_SPACE"
                                            DownloadManager.ERROR_DEVICE_NOT_FOUND -> "ERROR_DEVICE_NOT_FOUND"
                                            DownloadManager.ERROR_CANNOT_RESUME -> "ERROR_CANNOT_RESUME"
                                            DownloadManager.ERROR_FILE_ALREADY_EXISTS -> "ERROR_FILE_ALREADY_EXISTS"
                                            else -> "UNKNOWN_CODE_$reason"
                                        }
                                        Logger.error("FileServerMgr", "Download failed for file ${clean(mFileDescriptor.fileName)}: reasonCode=$reason ($reasonName) uri=$uri")
                                        fileServerMgr.onDownloadStop(mFileDescriptor)
                                        return RainbowResult.failure<Any>(Failure("status failed for download $reference"))
                                    }
                                }
                                // This one-second pause sets the polling rate. It is also a
                                // suspension point where cancellation can reach the task.
                                delay(1000)
                            }
                        } catch (e: Exception) {
                            Logger.error("FileServerMgr", "failed to download file ${clean(mFileDescriptor.fileName)} ${e.message}")
                            return RainbowResult.failure<Any>(Failure("An error occurred while reading cursor"))
                        }
                    }
                    // Reached only once STATUS_SUCCESSFUL has ended the loop.
                    RainbowResult.success(mFileDescriptor)
                }
                // This logs only a temporary-URL failure, because failures inside the polling loop
                // return directly.
                result.error?.let { error ->
                    Logger.error("FileServerMgr", "get file public url error: $error")
                }
                return result
            }
            // Reached when the network is flagged unvalidated, the config turns the
            // DownloadManager path off, or a public URL value is present.
            Logger.warn("FileServerMgr", "No access to the Internet => fallback on previous download by parts")
            return DownloadByPartsCoroutine(mFileDescriptor, fileServerMgr).invoke()
        }
    }
}
