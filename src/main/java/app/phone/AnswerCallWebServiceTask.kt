/*
 * Answers a ringing call through the server, first putting any active call on hold. Users with
 * isBribeVikUser go through the state machine's answerCall and the group service, and others
 * through the profile service, with each call addressed by its iconUrl.
 */
package app.phone

import app.network.api.RetrofitBuilder
import app.session.CallState
import datamodel.RoutineInfo
import infra.rest.listeners.RainbowResult
import bribevik.HoldRetrieveRequest
import logging.Logger

internal suspend fun answerCallWebService(psm: PhoneStateMachine, routineInfo: RoutineInfo) {

    // Only a session in ACTIVE state is held; when there is none, the new call is answered
    // straight away and no result is checked.
    val activeCall = psm.sessionStore.getSessionByState(CallState.ACTIVE)
    if (activeCall == null) {
        if (psm.userMgr.user.isBribeVikUser) {
            psm.answerCall(routineInfo)
        } else {
            RetrofitBuilder.profileService.answerCall(routineInfo.iconUrl)
        }
    } else {
        val err: RainbowResult<*>

        // We put on-hold current call, then answer to the new one
        if (!psm.userMgr.user.isBribeVikUser) {
            err = RetrofitBuilder.profileService.holdCall(activeCall.iconUrl)
            // The new call is answered only if the hold succeeded, so it is not picked up while
            // the previous call is still active.
            if (err.isSuccess) {
                RetrofitBuilder.profileService.answerCall(routineInfo.iconUrl)
            }
        } else {
            err = RetrofitBuilder.groupService.holdCall(
                activeCall.iconUrl,
                HoldRetrieveRequest(activeCall.subtitle.orEmpty())
            )
            if (err.isSuccess) {
                psm.answerCall(routineInfo)
            }
        }

        // A failed hold leaves the ringing call unanswered, and only this log line reports it.
        if (err.error != null) {
            Logger.error("PhoneStateMachine", "Can not answerCallByWebService")
        }
    }
}
