/*
 * Handles events while an outgoing call is being set up. An outgoing event shows the session and
 * moves to outgoingRingingState, a mute change returns to initState, and a picked-up session is
 * dismissed.
 */
package app.call.state

import datamodel.RoutineInfo
import logging.Logger
import app.phone.BasePhoneManager
import app.session.CallCause

/**
 * Waits for the outgoing call to start ringing.
 */
internal class WaitEvsOutgoingRingingState : BasePhoneManager() {
    override fun onMuteChanged(muted: Boolean) {
        Logger.info(TAG, "$EVENT -> idle")
        setPhoneState(CallStates.initState)
    }

    override fun onCallEventUpdated(session: RoutineInfo, cause: CallCause) {
        Logger.info(TAG, "$EVENT -> active Event")
        sessionsToDisplay.display(session)
        setPhoneState(CallStates.outgoingRingingState)
    }

    override fun onCallUpdated(session: RoutineInfo, cause: CallCause) {
        // Other release causes leave the session listed and the state unchanged.
        if (cause == CallCause.CALLPICKUP) {
            Logger.info(TAG, "$EVENT -> release Event")
            sessionsToDisplay.dismiss(session)
        }
    }

    companion object {
        private const val TAG = "WaitEVSOutgoingRinging"
        private const val EVENT = "WaitEVSOutgoingRinging"
    }
}
