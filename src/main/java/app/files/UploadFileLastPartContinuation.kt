/*
 * Finishes a chunked upload. It asks the server to complete it, merges the returned descriptor
 * into the local one, copies the last part file into the cache and points the descriptor at that
 * copy. Failures with error code 0 pause and then retry recursively, sharing one counter across
 * attempts.
 */
package app.files

import logging.Logger

import infra.rest.listeners.RainbowResult
import app.network.api.RetrofitBuilder
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.coroutineScope

suspend fun FileServerMgr.uploadFileLastPart(key:String, fileDescriptor: RainbowFileDescriptor, partFile:File, retryCounter: AtomicInteger): RainbowResult<Unit> = coroutineScope {
    val response = RetrofitBuilder.settingsService.completeUpload(key)
    val result = if (response.isSuccess) {
        // On success the value is cast to a descriptor and asserted non-null before it is merged.
        var completeFileDescriptor = (response.value) as RainbowFileDescriptor?
        fileDescriptor.updateFrom(completeFileDescriptor!!)
        Logger.verbose("FileServerCacheMgr", ">save")
        val out: FileOutputStream
        val savedFile = fileServerCache.getCacheFile(null, fileDescriptor.id, fileDescriptor.fileNameWithExtension)
        try {
            out = FileOutputStream(savedFile)
            out.use { out ->
                FileInputStream(partFile).use { input ->
                    val buffer = ByteArray(1024)
                    var length: Int
                    // read returns -1 at end of stream, which stops the loop, and each pass writes
                    // only the bytes actually read.
                    while (input.read(buffer).also { length = it } > 0) {
                        out.write(buffer, 0, length)
                    }
                    out.flush()
                }
            }
        } catch (fnf: FileNotFoundException) {
            Logger.error("FileServerCacheMgr", "FileNotFoundException\n")
        } catch (e: IOException) {
            Logger.error("FileServerCacheMgr", "IOException\n")
        }
        // This runs even if the copy failed, because the catches only log.
        fileDescriptor.setLocalFile(savedFile)
        RainbowResult.success(Unit)
    } else {
        RainbowResult.failure<Unit>(response.error!!)
    }

    if (result.error != null) {
        val error = result.error!!
        // Only errors with code 0 are retried, up to 12 attempts in total
        if ((error.code == 0) && (retryCounter.incrementAndGet() < 12)) {
            pauseUpload()
            // The same counter object is passed on, so every recursive attempt counts toward one
            // limit.
            return@coroutineScope uploadFileLastPart(key, fileDescriptor, partFile, retryCounter)
        } else {
            return@coroutineScope RainbowResult.failure<Unit>(error)
        }
    }

    result
}
