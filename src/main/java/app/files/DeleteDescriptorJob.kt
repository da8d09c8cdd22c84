/*
 * Deletes a file descriptor on the server and drops it from the manager only when the call
 * succeeds. A missing or empty id fails early, with no network call.
 */
package app.files

import app.network.api.RetrofitBuilder
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import logging.Logger

class DeleteDescriptorJob(private val fileServerMgr: FileServerMgr, private val mFileDescriptor: RainbowFileDescriptor) {

    suspend operator fun invoke(): RainbowResult<*> {
        Logger.info("FileServerMgr", ">deleteFileDescriptor")
        val fileDescriptorId = mFileDescriptor.id
        if (fileDescriptorId.isNullOrEmpty()) {
            Logger.warn("FileServerMgr", "file descriptor id is null or empty")
            return RainbowResult.failure<Any>(Failure("file descriptor id is null or empty"))
        }
        // The service result is returned as is, so a failed delete leaves the descriptor in the
        // manager.
        val result = RetrofitBuilder.settingsService.deleteFile(fileDescriptorId)
        if (result.isSuccess) {
            Logger.info("FileServerMgr", "deleteFileDescriptor success")
            fileServerMgr.removeDescriptor(mFileDescriptor)
        }
        return result
    }
}
