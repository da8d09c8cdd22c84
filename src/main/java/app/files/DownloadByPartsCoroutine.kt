/*
 * Starts a ranged download of a descriptor's file into its cache file and refuses to start a
 * second one for the same id. It registers the first range in the manager's tasks map, opens the
 * cache file for writing and hands the range and stream to DownloadInternalCoroutine. That
 * coroutine fetches the later parts and clears the map entry. Any exception thrown here deletes
 * the cache file and sets progress to -1.
 */
package app.files

import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import kotlinx.coroutines.coroutineScope
import logging.Logger
import java.io.FileOutputStream
import java.util.concurrent.CancellationException

class DownloadByPartsCoroutine(private val descriptor: RainbowFileDescriptor, private val manager: FileServerMgr) {

	suspend fun invoke() : RainbowResult<RainbowFileDescriptor> {
		val fileCacheMgr = manager.fileServerCache
		val downloadRanges = manager.tasks
		val tag = "FileServerMgr"
		Logger.debug(tag, ">downloadFileByRange")

		descriptor.id.let {
			fileId ->
			if(fileId == null || fileId.isEmpty()) {
				return RainbowResult.failure(Failure("file descriptor is null or has no id"))
			}

			// An entry in the tasks map for this id means a download of it is already running.
			if (downloadRanges[fileId] != null) {
				Logger.warn(tag, "File already downloading")
				return RainbowResult.failure(Failure("File already downloading"))
			}

			// The first range is 0..200000; each later range starts one past the last value stored
			// in the map.
			val byteRange = IntRange(0, 200000)
			downloadRanges[fileId] = byteRange
			val f = fileCacheMgr.getCacheFile(null, fileId, descriptor.fileNameWithExtension)

			try {
				val outputStream = FileOutputStream(f)
				descriptor.setProgress(0)
				return coroutineScope { DownloadInternalCoroutine(byteRange, descriptor, manager, outputStream).invoke() }
			} catch (e: Exception) {
				Logger.error(tag, "downloadFile failed with exception: " + e.message)
				fileCacheMgr.deleteCacheFile(fileId)
				descriptor.setProgress(-1)

				// A cancellation still deletes the partial file but returns success with the
				// descriptor instead of a failure.
				if (e is CancellationException) {
					// Cancellation exception category
					return RainbowResult.success(descriptor)
				} else {
					// Normal error
					return RainbowResult.failure(Failure("downloadFile failed with exception: " + e.message))
				}
			}
		}
	}
}
