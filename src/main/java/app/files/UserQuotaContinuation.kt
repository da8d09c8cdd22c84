package app.files

import infra.rest.listeners.RainbowResult
import infrastructure.FileListener
import logging.Logger
import app.network.api.RetrofitBuilder

suspend fun FileServerMgr.userQuotaConsumption(): RainbowResult<ContactHolder> {
    Logger.e("FileServerMgr", ">getUserQuotaConsumption");
    val result: RainbowResult<ContactHolder> = RetrofitBuilder.settingsService.getConsumption();
    if (result.isSuccess()) {
        // newConsumption is read but never passed on; the caller gets the quota only through the
        // returned result.
        val newConsumption = result.value.quota
        synchronized(listeners) {
            // each registered listener is only type-checked, nothing is notified
            for (listener in listeners) {
                // This cast throws if any listener is not a FileListener.
                listener as FileListener
            }
        }
    }
    return result;
}
