/*
 * Fetches the current user's shareable telephony keys and splits them into two observable states:
 * speed-dial entries go to shareableKeysState and feature-code entries go to telephonyKeysState.
 * The result is returned to the caller whether the call succeeded or not.
 */
package app.telephony3

import infrastructure.Infrastructure
import logging.Logger
import app.network.api.RetrofitBuilder
import app.galnolio.GetSharedTelephonyKeysResponse
import app.telephony3.model.KeyCategory
import app.telephony3.model.KeyType
import featurecode.FeatureCode
import featurecode.SpeedDial
import infra.rest.listeners.RainbowResult

suspend fun GalnoLioManager.fetchShareableKeysCoroutine() : RainbowResult<*> {
    Logger.info("GalnoLioMgr",">fetchShareableTelephonyKeys")
    val telephonyKeysService = RetrofitBuilder.telephonyKeysService
    var result = telephonyKeysService.fetchShareableTelephonyKeys(Infrastructure.InstanceHolder.getInstance().platformServices.configStore.userId.orEmpty())

    if (result.isSuccess) {
        val telephonyKeysResponse = result.value as GetSharedTelephonyKeysResponse
        Logger.info("GalnoLioMgr", "Retrieve user shareable telephony keys success")
        // Both states are replaced only on success, so a failed call leaves them as they were.
        // Entries whose type is neither value are dropped, and a missing position becomes 0.
        shareableKeysState.value = telephonyKeysResponse.sharedTelephonyKeys.filter { it.type == "speedDialing"}.map {
            SpeedDial(
                it.galnoLioId, it.name, it.position ?: 0, KeyType.fromValue(it.origin), it.locked, it.number, it.active
            )
        }
        telephonyKeysState.value = telephonyKeysResponse.sharedTelephonyKeys.filter { it.type == "featureCode"}.map {
            FeatureCode(
                it.galnoLioId, it.name, it.position ?: 0, KeyType.fromValue(it.origin), it.locked, it.number, it.active, KeyCategory.fromValue(it.featureCodeSubType)
            )
        }
    }
    // Failure is only logged here, and the caller decides what to do with the returned result.
    result.error?.let {
        Logger.error("GalnoLioMgr", "Unable to retrieve shareable telephony keys")
    }

    return result
}
