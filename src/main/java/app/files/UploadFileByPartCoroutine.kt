/*
 * Uploads one numbered part of a file through the settings service and reports the outcome as a
 * RainbowResult. On success it bumps the completion counter shared by all parts, publishes
 * percentage progress, and hands over to the file server's last-part step once every part has
 * completed. On a failure with code 0 it pauses the upload and calls itself again while the shared
 * retry budget lasts; other failures are returned unchanged.
 */
package app.files

import app.network.api.RetrofitBuilder
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import logging.Logger
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.coroutineScope
import okhttp3.RequestBody

class UploadFileByPartCoroutine(
    private val fileName: String,
    private val partNumber: Int,
    private val requestBody: RequestBody,
    private val completedCounter: AtomicInteger,
    private val totalParts: Int,
    private val progressListener: RainbowFileDescriptor,
    private val fileServer: FileServerMgr,
    private val file: File,
    private val retryCounter: AtomicInteger,
) {

    suspend operator fun invoke(): RainbowResult<Unit> = coroutineScope {
        val result = RetrofitBuilder.settingsService.uploadPart(fileName, partNumber.toString(), requestBody).run {
            if (isSuccess) {
                val completed = completedCounter.incrementAndGet()
                Logger.info("FileServerMgr", "$fileName upload success [$completed / $totalParts]")
                // Integer percentage, e.g. 3 of 8 parts gives (3 * 100) / 8 = 37.
                val progress = (completed * 100) / totalParts
                progressListener.setProgress(progress)
                // incrementAndGet hands each success a distinct value, so only the part that
                // completes last sees equality and the last-part step runs once.
                if (completed == totalParts) {
                    fileServer.uploadFileLastPart(fileName, progressListener, file, retryCounter)
                }
                RainbowResult.success(Unit)
            } else {
                RainbowResult.failure(this.error as Failure)
            }
        }

        when(val err = result.error) {
            null -> result
            else -> {
                // Failures without a status code are retried after a pause, up to a limit
                if(err.code == 0 && retryCounter.incrementAndGet() < 12) {
                    fileServer.pauseUpload()
                    // The retry sends the same request body again.
                    invoke()
                } else {
                    RainbowResult.failure(err)
                }
            }
        }
    }

}
