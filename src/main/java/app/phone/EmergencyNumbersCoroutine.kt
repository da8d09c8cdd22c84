/*
 * Fetches emergency data from the group service; on success it stores the soft-phone call
 * authorization flag in enabled and the emergency number strings in callbacks, logging each, and
 * on error only logs a warning.
 */
package app.phone

import app.network.api.RetrofitBuilder
import logging.Logger

suspend fun PhoneStateMachine.emergencyNumbersCoroutine() {
    val result = RetrofitBuilder.groupService.getEmergencyNumbers()
    if (result.isSuccess) {
        val emergencyData = result.value!!
        Logger.info("PhoneStateMachine", "callAuthorizationWithSoftPhone: " + emergencyData.emergencyOptions.callAuthorizationWithSoftPhone)
        enabled = emergencyData.emergencyOptions.callAuthorizationWithSoftPhone
        callbacks = emergencyData.emergencyNumbers.map { it.number }
        Logger.info("PhoneStateMachine", "Emergency numbers:")
        callbacks?.forEach { Logger.info("PhoneStateMachine", it) }
    }
    result.error?.let { Logger.warn("PhoneStateMachine", "Could not load emergency numbers") }
}
