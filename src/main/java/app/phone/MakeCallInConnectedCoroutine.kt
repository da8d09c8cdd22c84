/*
 * Places an outgoing call while another may be connected, picking the request by user type and by
 * whether a current call is given, then moves the state machine to call-initiated on success or
 * aborts on error. For non-bribevik users a null current call makes a plain call and otherwise a
 * consultation on the active session; bribevik users hold the current call first and create the
 * new call only if the hold succeeded.
 */
package app.phone

import app.network.api.RetrofitBuilder
import app.session.CallCause
import app.session.CallState
import datamodel.RoutineInfo
import infra.rest.listeners.RainbowResult
import logging.Logger
import rest.telephony.hybrid.CallRequest
import rest.telephony.hybrid.ConsultationRequest
import bribevik.HoldRetrieveRequest
import bribevik.MakeCallRequest

suspend fun PhoneStateMachine.makeCallInConnectedCoroutine(currentCall: RoutineInfo?, phoneNumber: String, subject: String) {
    // toString() on a null resource yields the text "null" rather than failing, so every request
    // gets a string.
    val resource = connection?.configuration?.resource.toString()
    val rainbowResult: RainbowResult<*>? = if (!userMgr.user.isBribeVikUser) {
        when (currentCall) {
            // in normal call
            null -> RetrofitBuilder.profileService.makeCall(CallRequest(phoneNumber, subject, resource))
            // in consultation
            else -> sessionStore.getSessionByState(CallState.ACTIVE)?.let { newSession ->
                RetrofitBuilder.profileService.startConsultation(newSession.iconUrl, ConsultationRequest(phoneNumber, subject))
            }
        }
    } else {
        val deviceId = routingMgr.deviceId
        // Bribevik calls need a device id; without one the call is aborted before any request is
        // sent.
        if (deviceId == null) {
            abortCall(CallCause.UNKNOWN)
            return
        }
        releaseInactiveCalls()
        if (currentCall == null) {
            RetrofitBuilder.groupService.createCall(MakeCallRequest(deviceId, phoneNumber, resource))
        }
        else {
            // Hold current call and make a new one
            Logger.info("PhoneStateMachine", "Try to hold current call")
            val holdResult = RetrofitBuilder.groupService.holdCall(currentCall.iconUrl, HoldRetrieveRequest(currentCall.subtitle.orEmpty()))
            val callResult = if (holdResult.isSuccess) {
                Logger.info("PhoneStateMachine", "Hold current call success => proceed with make call")
                RetrofitBuilder.groupService.createCall(MakeCallRequest(deviceId, phoneNumber, resource))
            }
            else {
                null
            }
            holdResult.error?.let {
                Logger.warn("PhoneStateMachine", "Cannot hold current active call => no make call performed")
                abortCall(CallCause.UNKNOWN)
            }
            // A null result here, from a failed hold or from a missing active session, skips the
            // final success and error handling.
            callResult
        }
    }

    rainbowResult?.let {
        if (rainbowResult.isSuccess) {
            synchronized(lock) {
                state.onCallInitiated()
            }
        }
        if (rainbowResult.error != null)
            abortCall(CallCause.UNKNOWN)
    }
}
