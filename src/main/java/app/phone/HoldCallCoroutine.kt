package app.phone

import app.network.api.RetrofitBuilder
import app.session.CallSession
import app.telephony.HoldCallTask
import com.torvitec.infra.manager.webrtc.CallConnectionService
import infra.rest.listeners.RainbowResult
import bribevik.HoldRetrieveRequest

/**
 * Holds the call through the group service when bribevik is enabled, otherwise through the profile
 * service; nothing is done unless that request succeeds.
 */
suspend fun PhoneStateMachine.holdCallCoroutine(call: CallSession) {
    val result: RainbowResult<*> = if (userMgr.user.isBribeVikUser) {
        RetrofitBuilder.groupService.holdCall(call.callId, HoldRetrieveRequest(call.owner.orEmpty()))
    } else {
        RetrofitBuilder.profileService.holdCall(call.callId)
    }
    if (result.isSuccess) {
        val callStatus = call.status
        // Without an active telephony service, only go on when the call has media and focus
        if (telephonyService.isCallIdle()) {
            if (callStatus?.mediaStats == null) {
                return
            }
            if (!CallConnectionService.focusGained) {
                return
            }
        }

        // Every call not flagged isMediapillar gets a HoldCallTask submitted to the telephony
        // executor.
        val manager = callManager
        for (activeCall in manager.getCalls()) {
            if (!activeCall.isMediapillar()) {
                manager.executor.submit(HoldCallTask(manager, activeCall))
            }
        }
    }
}
