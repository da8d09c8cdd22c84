/*
 * Fetches one range of a file, appends its data to the shared output stream and recurses on the
 * next range until the transfer reports 100 percent. For each file id, the manager's tasks map
 * holds the range to continue from. Each step reads it to build the next range and removes it on
 * completion or on any failure. On completion it sets the cache file as the descriptor's local
 * file and closes the stream. On failure it deletes the cache file and sets progress to -1.
 */
package app.files

import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import org.apache.commons.io.IOUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import logging.Logger
import java.io.FileOutputStream
import java.io.IOException
import app.prefs.LogUtils

class DownloadInternalCoroutine(private val range: IntRange, private val descriptor: RainbowFileDescriptor,
								private val manager: FileServerMgr, private val stream: FileOutputStream) {

  suspend fun invoke() : RainbowResult<RainbowFileDescriptor> {
    val downloadRanges = manager.tasks
    val fileCacheMgr = manager.fileServerCache
    val tag = "FileServerMgr"
    Logger.debug(tag, ">downloadFileInternal $range")

    descriptor.id.let {
      id ->
      if(id == null || id.isEmpty()) {
        Logger.warn(tag, "fileDescriptor id is null or empty")
        return RainbowResult.failure(Failure("fileDescriptor is null or empty"))
      }

      // Only the network call runs on the IO dispatcher; writing and bookkeeping continue in the
      // caller's context.
      val result = withContext(Dispatchers.IO) { manager.downloadFileResult(id, range) }

      if (result.isSuccess) {
        val transfer = result.value!!
        val currentRange = downloadRanges[id]
        if (currentRange == null) {
          // No range is registered for this file any more: abort
          return RainbowResult.failure(Failure("Invalid range"))
        }
        // The next range comes from the map entry, not from range: entry 0..200000 gives
        // 200001..400000, then 400001..600000.
        val nextRange = IntRange(currentRange.last + 1, currentRange.last + 200000)
        downloadRanges[id] = nextRange
        descriptor.setProgress(transfer.percent())

        try {
          stream.write(transfer.data)
        } catch (e: IOException) {
          LogUtils.logWithTag("IOException: ", e.message, tag)
          fileCacheMgr.deleteCacheFile(descriptor.id)
          descriptor.setProgress(-1)

          downloadRanges.remove(descriptor.id)
          return RainbowResult.failure(Failure("An exception occurred : ${e.message}"))
        }

        // Any percent other than exactly 100 continues the recursion, so the download finishes
        // only when percent() returns 100.
        if (transfer.percent() != 100) {
          // Download the next part
          return coroutineScope { DownloadInternalCoroutine(nextRange, descriptor, manager, stream).invoke() }
        } else {
          Logger.debug(tag, "download file last part success")
          downloadRanges.remove(descriptor.id)
          descriptor.setLocalFile(fileCacheMgr.getCacheFile(null, descriptor.id, descriptor.fileNameWithExtension))
          IOUtils.closeQuietly(stream)
          return RainbowResult.success(descriptor)
        }
      }

      // The error is cast to Failure. A 404 also marks the descriptor DELETED and notifies its
      // listeners before the cache file is removed.
      val failureResult = RainbowResult.failure<RainbowFileDescriptor>(result.error as Failure)

      failureResult.error?.let { error ->
        LogUtils.logWithTag("error while download file : ", error.message, tag)
        downloadRanges.remove(descriptor.id)

        if (error.code == 404) {
          descriptor.state = RainbowFileDescriptor.FileState.DELETED
          descriptor.notifyListeners()
          descriptor.notifyListeners()
        }

        fileCacheMgr.deleteCacheFile(descriptor.id)
        descriptor.setProgress(-1)
      }

      return failureResult
    }
  }
}
