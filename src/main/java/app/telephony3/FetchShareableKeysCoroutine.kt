package app.telephony3

import logging.Logger
import app.network.api.RetrofitBuilder
import app.galnolio.GetSharedTelephonyKeysResponse
import app.telephony3.model.KeyCategory
import app.telephony3.model.KeyType
import app.telephony3.model.ShareableKeyModel
import app.telephony3.model.ShareableGalnoLio
import infra.rest.listeners.RainbowResult

/**
 * Fetches the keys shared with the user and splits them by type into two flows. Always returns the
 * service result, whether it succeeded or failed.
 */
suspend fun GalnoLioManager.fetchShareableKeysCoroutine() : RainbowResult {
    Logger.info("GalnoLioMgr",">fetchShareableTelephonyKeys")
    val telephonyKeysService = RetrofitBuilder.telephonyKeysService
    var result = telephonyKeysService.fetchShareableTelephonyKeys(this.state.value)

    if (result.isSuccess) {
        val telephonyKeysResponse = result.value as GetSharedTelephonyKeysResponse
        Logger.info("GalnoLioMgr", "Retrieve user shareable telephony keys success")
        // Only "speedDialing" entries go to the devices flow; a missing position becomes 0.
        _devicesFlow.value = telephonyKeysResponse.sharedTelephonyKeys.filter { it.type == "speedDialing"}.map {
            ShareableKeyModel(
                it.galnoLioId, it.name, it.position ?: 0, KeyType.fromValue(it.origin), it.locked, it.number, it.active
            )
        }
        // Only "featureCode" entries go to the keys flow, and only these carry a category. Entries
        // of any other type are dropped from both flows.
        _keysFlow.value = telephonyKeysResponse.sharedTelephonyKeys.filter { it.type == "featureCode"}.map {
            ShareableGalnoLio(
                it.galnoLioId, it.name, it.position ?: 0, KeyType.fromValue(it.origin), it.locked, it.number, it.active, KeyCategory.fromValue(it.featureCodeSubType)
            )
        }
    }
    result.error?.let {
        Logger.error("GalnoLioMgr", "Unable to retrieve shareable telephony keys")
    }

    // The flows are left untouched on failure, so they keep their last values.
    return result!!
}
