/*
 * Connects the Android Telecom callbacks for one call to the app's telephony manager, which looks
 * up the session by callSid each time a callback fires. Answer, hold, unhold and disconnect go to
 * telephonyMgr. The two fixed sids for alerts and conferences become self-broadcast intents
 * instead. Audio route and endpoint callbacks only log and notify loudspeaker listeners, and they
 * keep the latest endpoint list. Reject holds most of the logic: for sessions where isMediapillar
 * is true, it chooses between dropping the request, releasing, deflecting to a forward destination
 * or voicemail number, and plain rejection.
 */
package app.telephony

import android.content.Intent
import android.os.Build
import android.telecom.CallAudioState
import android.telecom.CallEndpoint
import android.telecom.Connection
import app.acd.AcdStatus
import androidx.core.content.ContextCompat
import infrastructure.Infrastructure
import logging.Logger
import app.phone.LoudspeakerHelper
import app.routing.ForwardStatus
import app.rtc.stats.CallSession
import app.session.CallState
import contact.Contact
import com.torvitec.infra.manager.webrtc.CallManager
import datamodel.RoutineInfo
import java.util.concurrent.Executor

/**
 * Telecom connection bound to the call identified by its sid.
 */
class CallConnection(
    val callSid: String
) :
    Connection() {
    /**
     * Starts empty and is replaced with a whole new list by each onAvailableCallEndpointsChanged
     * callback.
     */
    var availableEndpoints: List<CallEndpoint> = listOf<CallEndpoint>()
    /**
     * Resolved once at construction from Infrastructure.appContext, so that context must already
     * be set when a connection is created.
     */
    val mainExecutor: Executor = ContextCompat.getMainExecutor(Infrastructure.appContext)
    /**
     * Resolved again on every read, so it is null once telephonyMgr no longer knows the sid.
     */
    val call: CallSession?
        get() = Infrastructure.InstanceHolder.getInstance().telephonyMgr.findCall(callSid)

    override fun onAnswer() {
        Logger.info(TAG, "onAnswer : $callSid")
        // The alert and conference sids are fixed strings compared by equality, and no session
        // lookup is made for them.
        if (callSid == "IncomingAlertSid") {
            Infrastructure.broadcastToSelf(Intent("AlertAnswered"))
        } else if (callSid == "IncomingConferenceSid") {
            Infrastructure.broadcastToSelf(Intent("ConferenceAnswered"))
        } else {
            // This overload passes false as the second argument, while the videoState overload
            // below passes true. The session may be null if the sid is unknown.
            Infrastructure.InstanceHolder.getInstance().telephonyMgr.answerCall(call, false)
        }
    }


    override fun onAvailableCallEndpointsChanged(availableEndpoints: List<CallEndpoint>) {
        Logger.info(TAG, "onAvailableCallEndpointsChanged : $callSid  => $availableEndpoints")
        this.availableEndpoints = availableEndpoints
        LoudspeakerHelper.notifyLoudspeakerListeners()
    }

    override fun onCallAudioStateChanged(state: CallAudioState?) {
        Logger.info(TAG, "onCallAudioStateChanged : $callSid  => $state")
        state?.route
        LoudspeakerHelper.notifyLoudspeakerListeners()

    }

    override fun onCallEndpointChanged(callEndpoint: CallEndpoint) {
        Logger.info(TAG, "onCallEndpointChanged : $callSid  => $callEndpoint")

        // 34 is the API level that introduced CallEndpoint, so below it the callback only logs.
        if (Build.VERSION.SDK_INT >= 34) {
            CallEndpointUtil.logEndpointType(callEndpoint)
            LoudspeakerHelper.notifyLoudspeakerListeners()
        }

    }

    override fun onDisconnect() {
        Logger.info(TAG, "onDisconnect : $callSid")
        // Looks the session up directly, with the same result as the call getter.
        val call: CallSession? = Infrastructure.InstanceHolder.getInstance().telephonyMgr.findCall(callSid)
        Infrastructure.InstanceHolder.getInstance().telephonyMgr.hangupCall(call)
    }

    override fun onHold() {
        Logger.info(TAG, "onHold : $callSid")
        val call: CallSession? = Infrastructure.InstanceHolder.getInstance().telephonyMgr.findCall(callSid)
        Infrastructure.InstanceHolder.getInstance().telephonyMgr.holdCall(call)
    }

    override fun onReject() {
        Logger.info(TAG, "onReject : $callSid")
        if (callSid == "IncomingAlertSid") {
            Infrastructure.broadcastToSelf(Intent("AlertRejected"))
        } else if (callSid == "IncomingConferenceSid") {
            Infrastructure.broadcastToSelf(Intent("ConferenceRejected"))
        } else {
            val call: CallSession? = Infrastructure.InstanceHolder.getInstance().telephonyMgr.findCall(callSid)
            // Calls where isMediapillar is false, or whose session is null, skip all routing below
            // and are rejected directly.
            if (call?.isMediapillar() == true) {
                var forwardDestination: String? = null
                var avoidRingingAndReject = false

                val routineInfoList: Array<RoutineInfo> =
                    Infrastructure.InstanceHolder.getInstance().phoneStateMachine.sessionStore.allRoutines()
                var risItem: RoutineInfo? = null
                // Uses identity (===), so only a routine whose status is this exact CallSession
                // instance matches, and the first match wins.
                for (risItem1 in routineInfoList) {
                    if (risItem1.status === call) {
                        risItem = risItem1
                        break
                    }
                }

                val routineTag: String? = risItem?.title
                // Only routines with a non-empty title go through the ACD check. A missing routine
                // has a null title and skips it.
                if (routineTag != null && !routineTag.isEmpty()) {
                    val connectedACDState: AcdStatus.State =
                        Infrastructure.InstanceHolder.getInstance().acdMgr.connectedACDIState
                    when (connectedACDState) {
                        AcdStatus.State.CONNECTEDACDI_DIVERTED,
                        AcdStatus.State.CONNECTEDACDI_DIVERTED_GROUP_CALL_FORWARDING ->
                            avoidRingingAndReject = true

                        else -> {}
                    }
                    // If the ACD state is neither diverted variant, the reject is dropped after
                    // the warning, and the call is neither rejected nor deflected.
                    if (!avoidRingingAndReject) {
                        Logger.warning(
                            TAG,
                            "deflectCallToVoicemail is not allowed for group call in ACD mode"
                        )
                        return
                    }
                }
                // Deflection is ruled out when the routine description is SIP_SESSION. Otherwise
                // it depends only on a non-empty voicemail number. With no routine, the
                // description is null, so the voicemail check decides.
                val useReflectivity =
                    if ("SIP_SESSION" == risItem?.description) false else {
                        val nextVMApplicationToContact =
                            Infrastructure.InstanceHolder.getInstance().userMgr.user.voicemailNumber
                        nextVMApplicationToContact != null && !nextVMApplicationToContact.isEmpty()
                    }
                // When deflection is not used, the call is rejected only if it is the sole session
                // in the store. Otherwise onSilence just notifies listeners.
                if (useReflectivity) {
                    val settings: Contact =
                        Infrastructure.InstanceHolder.getInstance().phoneStateMachine.userMgr.user
                    val nextVMApplicationToContact = settings.voicemailNumber
                    if (settings.isForwardingEnabled) {
                        // With forwarding on, a routine with a non-empty label is released instead
                        // of deflected.
                        if (risItem != null && risItem.label != null && !risItem.label!!.isEmpty()) {
                            Infrastructure.InstanceHolder.getInstance().phoneStateMachine.releaseCall(risItem)
                            return
                        }

                        val forwardStatus: ForwardStatus? =
                            Infrastructure.InstanceHolder.getInstance().phoneStateMachine.routingMgr
                                .forwardActivated.value
                        // An active forward with a non-empty destination takes priority over the
                        // voicemail number.
                        if (forwardStatus != null) {
                            forwardDestination = forwardStatus.forwardDestination
                            if (forwardDestination != null && !forwardDestination.isEmpty()) {
                                Infrastructure.InstanceHolder.getInstance().phoneStateMachine.deflectCallTo(
                                    risItem,
                                    forwardDestination
                                )
                                return
                            }
                        }
                        // Forwarding is enabled but no usable forward destination exists, so the
                        // settings voicemail number is the target.
                        Infrastructure.InstanceHolder.getInstance().phoneStateMachine.deflectCallTo(
                            risItem,
                            nextVMApplicationToContact
                        )
                    } else {
                        // Without forwarding, any non-null voicemail number is the deflect target,
                        // even an empty one.
                        if (nextVMApplicationToContact != null) {
                            Infrastructure.InstanceHolder.getInstance().phoneStateMachine.deflectCallTo(
                                risItem,
                                nextVMApplicationToContact
                            )
                            return
                        }
                        // With no voicemail number, the call is rejected through callManager only
                        // when exactly one session exists. With more sessions, nothing happens.
                        if (risItem != null && risItem.status != null) {
                            val isPrimaryCall: Boolean =
                                Infrastructure.InstanceHolder.getInstance().phoneStateMachine.sessionStore.count() == 1
                            if (isPrimaryCall) Infrastructure.InstanceHolder.getInstance().phoneStateMachine.callManager
                                .rejectCall(
                                    risItem.status,
                                    true
                                )
                        }
                    }
                } else if (Infrastructure.InstanceHolder.getInstance().phoneStateMachine.sessionStore.count() == 1
                ) Infrastructure.InstanceHolder.getInstance().telephonyMgr.rejectCall(call, false) else onSilence()
            } else {
                Infrastructure.InstanceHolder.getInstance().telephonyMgr.rejectCall(call, false)
            }
        }
    }


    override fun onShowIncomingCallUi() {
        Logger.info(TAG, "onShowIncomingCallUi")
        val call: CallSession? = this.call
        // Calls setActive only when the session is already ACTIVE while Telecom still reports
        // ringing, so Telecom catches up with the session state.
        if (call != null && call.state === CallState.ACTIVE && state == STATE_RINGING) {
            setActive()
        }
    }

    override fun onSilence() {
        Logger.info(TAG, "onSilence : $callSid")
        // The alert sid notifies no one. Every other sid, including the conference one, tells each
        // telephonyMgr listener that calls changed.
        if (callSid != "IncomingAlertSid") {
            for (callListener in Infrastructure.InstanceHolder.getInstance().telephonyMgr.listeners) {
                callListener.onCallsChanged()
            }
        }
    }

    override fun onStateChanged(state: Int) {
        Logger.info(TAG, "onStateChanged : $callSid => $state")
    }

    override fun onUnhold() {
        Logger.info(TAG, "onUnhold : $callSid")
        val call: CallSession? = Infrastructure.InstanceHolder.getInstance().telephonyMgr.findCall(callSid)
        val callManager: CallManager = Infrastructure.InstanceHolder.getInstance().telephonyMgr
        // Unhold is queued on the manager's executor instead of running on the callback thread.
        callManager.executor.submit(CallUnholdTask(0, call, callManager))
    }
    override fun onAnswer(videoState: Int) {
        Logger.info(TAG, "onAnswer : $callSid => $videoState")
        val call: CallSession? = Infrastructure.InstanceHolder.getInstance().telephonyMgr.findCall(callSid)
        Infrastructure.InstanceHolder.getInstance().telephonyMgr.answerCall(call, true)
    }

    companion object {
        private const val TAG = "CallConnection"

        const val DEFAULT_FLAG = 0
    }
}
