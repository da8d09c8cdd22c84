/*
 * Fetches the user's telephony keys, keeps the active ones, turns each into a GalnoLioEntity with
 * its kind and optional category, and passes the whole list to keyStore.syncMessages. Nothing is
 * synced when the call fails, and the result goes back to the caller either way.
 */
package app.telephony3

import app.network.api.RetrofitBuilder
import app.galnolio.GetTelephonyKeysResponse
import app.telephony3.model.KeyCategory
import app.telephony3.model.KeyKind
import app.telephony3.model.KeyType
import app.telephony2.GalnoLioEntity
import infrastructure.Infrastructure
import logging.Logger
import infra.rest.listeners.RainbowResult

suspend fun GalnoLioManager.fetchTelephonyKeysCoroutine() : RainbowResult<*> {
    Logger.info("GalnoLioMgr",">fetchTelephonyKeys")
    val telephonyKeysService = RetrofitBuilder.telephonyKeysService
    var result = telephonyKeysService.fetchTelephonyKeys(Infrastructure.InstanceHolder.getInstance().platformServices.configStore.userId.orEmpty())

    if (result.isSuccess) {
        val telephonyKeysResponse = result.value as GetTelephonyKeysResponse
        Logger.info("GalnoLioMgr", "Retrieve user telephony keys success")
        // Inactive keys are filtered out first, so every entity built here carries active = true,
        // and a missing position becomes 0.
        val telephonyKeys = telephonyKeysResponse.telephonyKeys.filter {it.active}.map { galnoLio ->

            GalnoLioEntity(
                galnoLio.galnoLioId,
                galnoLio.name,
                galnoLio.position ?: 0,
                KeyType.fromValue(galnoLio.origin),
                galnoLio.locked,
                when(galnoLio.type) {
                    "speedDialing" -> {
                        // Any type other than these two throws IllegalStateException, which
                        // escapes this function and skips the sync for the whole list.
                        KeyKind.SPEED_DIAL
                    }
                    "featureCode" -> {
                        KeyKind.FEATURE_CODE
                    }
                    else -> throw IllegalStateException("Telephony key type ${galnoLio.type} unknown")
                },
                when(galnoLio.featureCodeSubType) {
                    // A null sub-type stays null, and only a present one is converted by
                    // KeyCategory.fromValue.
                    null -> null
                    else -> KeyCategory.fromValue(galnoLio.featureCodeSubType!!)
                },
                galnoLio.number,
                galnoLio.active,
            )
        }

        keyStore.syncMessages(ArrayList(telephonyKeys))
    }
    result.error?.let {
        Logger.error("GalnoLioMgr", "Unable to retrieve telephony keys ${it.message}")
    }
    return result
}
