/*
 * Fetches one byte range of a stored file. Success carries the content-range header and the body
 * bytes. Failure carries a message, plus the HTTP status code when the server rejects the request.
 */
package app.files

import app.filestorage.TransferProgress
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import logging.Logger
import app.network.api.RetrofitBuilder

suspend fun FileServerMgr.downloadFileResult(fileId: String, byteRange: IntRange): RainbowResult<TransferProgress> {
    Logger.e("FileServerMgr", ">getDownloadFileResult");

    val response = try {
        // Both ends of the range are included, so 0..1023 sends "bytes=0-1023" and asks for 1024
        // bytes.
        RetrofitBuilder.settingsService.downloadFile(fileId,"bytes=" + byteRange.first + "-" + byteRange.last, null)
    } catch (e: Throwable) {
        return RainbowResult.Companion.failure(Failure(e.toString()))
    }
    val result = if (response.raw().isSuccessful) {
        val body = try {
            response.body()?.bytes()
        } catch (e: Throwable) {
            return RainbowResult.Companion.failure(Failure(e.message ?: "Exception while reading response body"))
        }
        val contentRange = response.raw().headers["content-range"]
        RainbowResult.Companion.success(TransferProgress(contentRange, body))
    } else {
        // If the error body cannot be read, a fixed message is used in the failure below.
        val errorBody = try {
            response.errorBody()?.string()
        } catch (e: Throwable) {
            null
        }
        RainbowResult.Companion.failure(Failure(errorBody ?: "Exception while reading response error body", response.raw().code))
    }
    return result
}
