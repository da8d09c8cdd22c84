/*
 * Extension on RoutingManager that sends the given phone number to the profile service's nomadic
 * login, either as the mobile number or as the assist number, logs the outcome and returns the
 * service result.
 */
package app.routing

import logging.Logger

import contact.ErrorFactory
import infra.rest.listeners.RainbowResult
import rest.telephony.hybrid.NomadicRequest
import app.network.api.RetrofitBuilder

/**
 * Activate nomadic mode on the server for a given phone number.
 */
 suspend fun  RoutingManager.activateNomadic(phoneNumber: String?, ): RainbowResult<Unit?>
{
    // Determine mobileNumber and assistNumber:
    // If phoneNumber == user JID id -> mobileNumber, else -> assistNumber
    val nomadicStatus = forwardState.value
    // Fails before any network call when forwardState holds no value, with the same message as a
    // null phoneNumber.
    if (nomadicStatus == null) {
        return ErrorFactory.failure("PhoneNumber is null or nomadic is missing")
    }
    val finalPhoneNumber = phoneNumber
        ?: return ErrorFactory.failure("PhoneNumber is null or nomadic is missing")

    // Exactly one of the two numbers is non-null: a value equal to buildUserJid() goes in
    // mobileNumber, and any other value goes in assistNumber.
    val mobileNumber = if (buildUserJid() == finalPhoneNumber) finalPhoneNumber else null
    val assistNumber = if (buildUserJid() == finalPhoneNumber) null else finalPhoneNumber
        val result = RetrofitBuilder.profileService.loginNomadic(NomadicRequest(mobileNumber, assistNumber))
    if (result.isSuccess) {
        Logger.e("RoutingMgr", "Nomadic activation success")
    }
    result.error?.let { error ->
        Logger.e("RoutingMgr", "failed to activate nomadic: $error")
    }
    // The service result is returned unchanged, so the caller sees both success and error.
    return result
}
