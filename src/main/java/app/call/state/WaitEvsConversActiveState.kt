/*
 * Handles events while waiting for a conversation to become active. The active session is shown
 * and the state moves to privateCallState. Displayable incoming sessions are shown without a state
 * change, a picked-up session is dismissed, and a mute change returns to initState.
 */
package app.call.state

import datamodel.RoutineInfo
import logging.Logger
import app.phone.BasePhoneManager
import app.session.CallCause

/**
 * Waits for the EVS conversation to become active.
 */
internal class WaitEvsConversActiveState : BasePhoneManager() {
    override fun onMuteChanged(muted: Boolean) {
        Logger.info(TAG, "$EVENT -> idle")
        setPhoneState(CallStates.initState)
    }

    override fun onCallStateChanged(session: RoutineInfo, cause: CallCause) {
        Logger.info(TAG, "$EVENT -> active Event")
        sessionsToDisplay.display(session)
        setPhoneState(CallStates.privateCallState)
    }

    override fun onCallRemoved(session: RoutineInfo) {
        if (sessionsToDisplay.canDisplay(session)) {
            Logger.info(TAG, "$EVENT -> incomingRingEvent event")
            sessionsToDisplay.display(session)
        }
    }

    override fun onCallUpdated(session: RoutineInfo, cause: CallCause) {
        // Releases with any other cause are ignored and keep the session listed.
        if (cause == CallCause.CALLPICKUP) {
            Logger.info(TAG, "$EVENT -> release Event")
            sessionsToDisplay.dismiss(session)
        }
    }

    companion object {
        private const val TAG = "WaitEVSConversActive"
        private const val EVENT = "WaitEVSConversActive"
    }
}
