/*
 * Uploads a file's whole contents in one request for a descriptor that already has an id. The
 * bytes are read into memory and posted as an octet-stream body through the settings service. On
 * success they are also copied into the cache file that becomes the descriptor's localFile.
 */
package app.files

import app.network.api.RetrofitBuilder
import contact.ErrorFactory
import logging.Logger
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

private const val TAG = "FileServerMgr"

suspend fun FileServerMgr.uploadFileFull(file: File, fileDescriptor: RainbowFileDescriptor): RainbowResult<RainbowFileDescriptor> {
    Logger.info(TAG, ">uploadFileFull")
    val id = fileDescriptor.id
    // The id names both the upload target and the cache entry, so nothing is read or sent without
    // one.
    if (id.isNullOrEmpty()) {
        Logger.warn(TAG, "file descriptor id is null or empty >return")
        return ErrorFactory.create("RainbowFileDescriptor id is null or empty")
    }
    return FileInputStream(file).use {
        val fileBytes = ByteArrayOutputStream().use { bos ->
            try {
                val b = ByteArray(4096)
                var read: Int = -1
                // Copies in 4096-byte chunks; read returns -1 at end of stream, and only the count
                // actually read is written.
                while (it.read(b).also { nbRead -> read = nbRead } != -1) {
                    bos.write(b, 0, read)
                }
                bos.toByteArray()
            } catch (e: IOException) {
                Logger.warn("FileUtil", e.message)
                null
            }
        }
        // A null here means an IOException occurred while reading, and it becomes a failure result
        // instead of an upload.
        if (fileBytes == null) {
            RainbowResult.failure(Failure("RainbowFileDescriptor id is null or empty"))
        } else {
            // Full upload file
            val mediaType = "application/octet-stream".toMediaType()
            val requestBody: RequestBody = fileBytes.toRequestBody(mediaType)
            val result = RetrofitBuilder.settingsService.uploadFile(id, requestBody)
            (if (result.isSuccess) {
                Logger.info(TAG, "upload file success")
                fileDescriptor.updateFrom(result.value)
                // The cache is written only after the server has accepted the upload, reusing the
                // bytes already held in memory.
                fileDescriptor.localFile = fileServerCache.getCacheFile(null, id, fileDescriptor.fileNameWithExtension).apply { writeBytes(fileBytes) }
                RainbowResult.success(fileDescriptor)
            } else {
                RainbowResult.failure(result.error as Failure)
            }).also { uploadFileResult ->
                uploadFileResult.error?.let {
                    Logger.error(TAG, "upload file error: $it")
                }
            }
        }
    }
}
