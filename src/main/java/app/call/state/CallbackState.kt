/*
 * Handles events while the phone is in this callback state. Each handler logs, may change
 * sessionsToDisplay, and picks the next entry from CallStates. Mute changes, speaker changes and
 * outgoing call events always switch state. A release only dismisses a session that was picked up,
 * and onUnregistered answers a call left pending in the shared phoneStateContext.
 */
package app.call.state

import datamodel.RoutineInfo
import logging.Logger
import app.phone.BasePhoneManager
import app.session.CallCause

/**
 * Phone state of a callback call.
 */
internal class CallbackState : BasePhoneManager() {

    override fun onMuteChanged(muted: Boolean) {
        Logger.info(TAG, "Callback -> idle")
        setPhoneState(CallStates.initState)
    }

    override fun onSpeakerChanged(isSpeaker: Boolean) {
        Logger.info(TAG, "Callback -> off hook")
        sessionsToDisplay.clear()
        setPhoneState(CallStates.callbackOffHookState)
    }

    override fun onCallEventUpdated(session: RoutineInfo, cause: CallCause) {
        Logger.info(TAG, "Callback -> outgoing Event")
        setPhoneState(CallStates.waitGsmOutgoingRingingState)
    }

    override fun onCallUpdated(session: RoutineInfo, cause: CallCause) {
        // Any cause other than CALLPICKUP is ignored here, with no state change.
        if (cause == CallCause.CALLPICKUP) {
            Logger.info(TAG, "Callback -> release Event")
            sessionsToDisplay.dismiss(session)
        }
    }

    override fun onUnregistered() {
        Logger.debug(TAG, "********* displayScreen Callback ********")
        sessionsToDisplay.clear()
        with(phoneStateContext) {
            // answerCall runs before the flag is cleared and the ringer suppressed, so a pending
            // answer is carried out once on this path.
            if (answerPending) {
                phoneStateMachine.answerCall(phoneStateMachine.activeCall)
                answerPending = false
                setRingerSuppressed(true)
            }
        }
    }

    companion object {
        private const val TAG = "Callback"
    }
}
