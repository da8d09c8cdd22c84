package app.files

import infra.rest.listeners.RainbowResult
import logging.Logger
import app.network.api.RetrofitBuilder

suspend fun FileServerMgr.userQuotaConsumption(): RainbowResult<Consumption> {
    Logger.e("FileServerMgr", ">getUserQuotaConsumption");
    val result: RainbowResult<Consumption> = RetrofitBuilder.settingsService.getConsumption();
    if (result.isSuccess) {
        // The caller gets the quota only through the returned result.
        notifyListeners()
    }
    return result;
}
