/*
 * Splits a file into fixed-size chunks and uploads them concurrently, one
 * UploadFileByPartCoroutine per part, returning the descriptor on success or a recorded failure.
 * Each part runs as an async coroutine in a supervisor scope on the IO dispatcher. One semaphore
 * caps how many parts run at once, and another serialises reads from the single RandomAccessFile.
 * All parts share the completion and retry counters. A failing part records its error, sets
 * progress to -1 and cancels the scope, which makes awaitAll throw so that the failure can be
 * returned.
 */
package app.files

import contact.ErrorFactory
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import logging.Logger
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.sync.Semaphore
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Chunk size in bytes, 2 * 1024 * 1024.
 */
private const val MULTIPART_CHUNK_SIZE = 2097152

class UploadFileByPartsCoroutine(
    private val task: RainbowFileDescriptor,
    private val fileServer: FileServerMgr,
    private val file: File,
) {

    suspend operator fun invoke(): RainbowResult<RainbowFileDescriptor> {
        Logger.info("FileServerMgr", ">uploadFileByParts")
        val fileName = task.id
        if (fileName.isNullOrEmpty()) {
            Logger.error("FileServerMgr", "file descriptor is is null or empty >return")
            return ErrorFactory.createFailure("file descriptor is is null or empty")
        }

        // Only one part runs at a time when the file server already has a progress value,
        // otherwise up to four.
        val queueSize = if (fileServer.fileProgress?.value != null) 1 else 4
        val partsSemaphore = Semaphore(queueSize)
        val readSemaphore = Semaphore(1)

        // Ceiling division, e.g. 5,000,000 bytes gives (5,000,000 + 2,097,151) / 2,097,152 = 3
        // parts; an empty file gives 0 parts and returns success without any upload.
        val partsToUpload = ((file.length() + MULTIPART_CHUNK_SIZE - 1) / MULTIPART_CHUNK_SIZE).toInt()
        val completed = AtomicInteger()
        val retries = AtomicInteger()
        // SupervisorJob keeps one child's failure from cancelling its siblings, so stopping the
        // other parts is left to the explicit cancel calls.
        val exceptionJob = CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineName("AsyncScope"))
        var failure: Failure? = null
        return RandomAccessFile(file, "r").use { randomFile ->
            val deferredParts = ArrayList<Deferred<RainbowResult<Unit>>>()
            repeat(partsToUpload) { i ->
                deferredParts.add(
                    exceptionJob.async(start = CoroutineStart.UNDISPATCHED) {
                        partsSemaphore.acquire()
                        try {
                            // Bytes left from this part's offset, e.g. the last part of a
                            // 5,000,000-byte file gets 5,000,000 - 2 * 2,097,152 = 805,696.
                            val size = file.length() - i.toLong() * MULTIPART_CHUNK_SIZE
                            val bodyArray = ByteArray(
                                if (size > MULTIPART_CHUNK_SIZE) {
                                    MULTIPART_CHUNK_SIZE
                                } else {
                                    size.toInt()
                                }
                            )
                            // Only one part at a time reads from the shared file handle
                            readSemaphore.acquire()
                            try {
                                try {
                                    randomFile.seek(i.toLong() * MULTIPART_CHUNK_SIZE)
                                    randomFile.read(bodyArray, 0, bodyArray.size)
                                } catch (e: Exception) {
                                    Logger.warning("FileServerMgr", "Something went wrong while reading file to upload: ", e)
                                }
                            } finally {
                                readSemaphore.release()
                            }
                            val requestBody = bodyArray.toRequestBody("application/octet-stream".toMediaType())
                            val result = UploadFileByPartCoroutine(fileName, i, requestBody, completed, partsToUpload, task, fileServer, file, retries).invoke()
                            result.error?.let {
                                failure = it
                                task.setProgress(-1)
                                // Cancelling the scope stops the parts still running or waiting
                                // for the semaphore.
                                exceptionJob.cancel()
                            }
                            result
                        } finally {
                            partsSemaphore.release()
                        }
                    }
                )
            }
            try {
                // awaitAll throws CancellationException once any part has been cancelled.
                deferredParts.awaitAll()
            } catch (e: CancellationException) {
                if (exceptionJob.coroutineContext[Job]?.isActive != false) {
                    exceptionJob.cancel()
                }
                // Without a recorded failure, execution continues to the success result.
                failure?.let {
                    return RainbowResult.failure(it)
                }
            }
            // use closes the file handle on every exit, including the early return above.
            RainbowResult.success(task)
        }
    }

}
