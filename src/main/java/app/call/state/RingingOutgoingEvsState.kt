/*
 * Handles the outgoing-ringing state in the EVS flavour. Entering schedules
 * scheduleStateTimeout(20), and its expiry through onRinging resets to initState. A ring event
 * moves on to outgoingRingingGsmState, and a release removes the session and resets.
 */
package app.call.state

import app.phone.BasePhoneManager
import app.session.CallCause
import datamodel.RoutineInfo
import logging.Logger

internal class RingingOutgoingEvsState : BasePhoneManager() {
    /**
     * state timer expired, back to the initial state
     */
    override fun onRinging() {
        Logger.info(TAG, "RingingOutgoingEVS -> timer off")
        setPhoneState(CallStates.initState)
    }

    /**
     * ringing
     */
    override fun onHoldChanged(onHold: Boolean) {
        Logger.info(TAG, "RingingOutgoingEVS -> ring")
        setPhoneState(CallStates.outgoingRingingGsmState)
    }

    /**
     * session has been hung up
     */
    override fun onCallUpdated(session: RoutineInfo, reason: CallCause) {
        Logger.info(TAG, "RingingOutgoingEVS -> release event")
        // The session is removed before the reset, so initState starts without it listed.
        sessionsToDisplay.removeSession(session)
        setPhoneState(CallStates.initState)
    }

    /**
     * start the state timer
     */
    override fun onUnregistered() {
        scheduleStateTimeout(20)
    }

    companion object {
        private const val TAG = "RingingOutgoingEVS"
    }
}
