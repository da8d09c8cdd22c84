/*
 * Loads the account's TV devices from the REST service and replaces the owner's device list with
 * the devices whose state is "associated". On failure the error is logged and the list is left
 * unchanged.
 */
package app.manager

import logging.Logger
import app.network.api.RetrofitBuilder
import app.prefs.LogUtils

class FetchAllTvDevicesCoroutine(
    private val accountId: String,
    private val owner: TvDevicesManager
) {

    suspend fun fetch() {
        val listener = RetrofitBuilder.bubbleService
            .getDevices("full", accountId)
        val data = owner.listeners
        if (listener.isSuccess) {
            Logger.info("TvDevicesMgr", "fetchAllTvDevices success")
            val tvDevices = listener.value.orEmpty().filter { it.state == "associated" }
            data.replaceAll(tvDevices)
        }
        listener.error?.run {
            LogUtils.logWithTag(">onError ", message, "TvDevicesMgr")
        }
    }


}
