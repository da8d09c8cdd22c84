/*
 * Handles events while a second incoming call waits to become active. When a session becomes
 * active, it is shown and the next state depends on whether another session is still
 * RINGING_INCOMING. A release other than a pickup that removes a listed session moves to
 * waitIdleState3.
 */
package app.call.state

import datamodel.RoutineInfo
import logging.Logger
import app.phone.BasePhoneManager
import app.session.CallCause
import app.session.CallState

/**
 * Waits for a second incoming call to become active while another call is in progress.
 */
internal class WaitEvsSecondIncomingActiveState : BasePhoneManager() {
    override fun onCallStateChanged(session: RoutineInfo, cause: CallCause) {
        Logger.info(TAG, "$EVENT -> active Event")
        sessionsToDisplay.display(session)
        // For example, with two incoming calls and one now active, the other still ringing leads
        // to waitEvsConversActiveState; with none left ringing the state becomes waitEvsIdleState.
        if (sessionsToDisplay.findByState(CallState.RINGING_INCOMING) != null) {
            setPhoneState(CallStates.waitEvsConversActiveState)
        } else {
            setPhoneState(CallStates.waitEvsIdleState)
        }
    }

    override fun onMuteChanged(muted: Boolean) {
        Logger.info(TAG, "$EVENT -> idle")
        setPhoneState(CallStates.initState)
    }

    override fun onCallUpdated(session: RoutineInfo, cause: CallCause) {
        Logger.info(TAG, "$EVENT -> release Event")
        if (cause == CallCause.CALLPICKUP) {
            sessionsToDisplay.dismiss(session)
        } else if (sessionsToDisplay.remove(session)) {
            setPhoneState(CallStates.waitIdleState3)
        }
    }

    companion object {
        private const val TAG = "WaitEVSSecondIncomingActive"
        private const val EVENT = "WaitEVSSecondIncomingActive"
    }
}
