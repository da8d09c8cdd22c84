/*
 * Copies an uploaded file descriptor into the user's personal storage through the settings service
 * and returns the service result unchanged. It fails early, with no network call, when the id is
 * missing or empty or the descriptor is not uploaded. After a successful copy it refreshes quota
 * consumption.
 */
package app.files

import app.network.api.RetrofitBuilder
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import infrastructure.Infrastructure
import kotlinx.coroutines.coroutineScope
import logging.Logger

class CopyToPersonalStorageJob(private val fileServerMgr: FileServerMgr, private val mFileDescriptor: RainbowFileDescriptor) {

    suspend operator fun invoke(): RainbowResult<*> {

        Logger.info("FileServerMgr", ">copyFileDescriptorToPersonalStorage")
        val fileDescriptorId = mFileDescriptor.id
        if (fileDescriptorId.isNullOrEmpty()) {
            Logger.warn("FileServerMgr", "fileDescriptor has no id")
            return RainbowResult.failure<Any>(Failure("fileDescriptor has no id"))
        }
        if (!mFileDescriptor.isUploaded) {
            Logger.warn("FileServerMgr", "fileDescriptor is not uploaded, cannot copy to personal storage")
            return RainbowResult.failure<Any>(Failure("fileDescriptor is not uploaded, cannot copy to personal storage"))
        }
        val result = RetrofitBuilder.settingsService.copyFile(fileDescriptorId, false)
        if (result.isSuccess) {
            coroutineScope {
                fileServerMgr.userQuotaConsumption()
            }
        }
        // Error 403153 clears the user's personal-storage flag, only if it is still set. Error
        // 403620 only notifies the manager's listeners. Other codes pass through untouched.
        result.error?.let { error ->
            if (error.code == 403153 && Infrastructure.InstanceHolder.getInstance().userMgr.user.isPersonalStorageAvailable) {
                Infrastructure.InstanceHolder.getInstance().userMgr.user.isPersonalStorageAvailable = false
            }
            if (error.code == 403620) {
                fileServerMgr.notifyListeners()
            }
        }
        return result
    }
}
