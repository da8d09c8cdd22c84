/*
 * Tracks a second incoming call ringing in the EVS flavour. Entering schedules
 * scheduleStateTimeout(20). A timeout or a release of the session falls back to privateCallState,
 * a ring event moves to secondIncomingRingState, and an idle event resets to initState.
 */
package app.call.state

import app.phone.BasePhoneManager
import app.session.CallCause
import datamodel.RoutineInfo
import logging.Logger

internal class SecondIncomingRingEvsState : BasePhoneManager() {
    /**
     * idle: back to the initial state
     */
    override fun onMuteChanged(isMuted: Boolean) {
        Logger.info(TAG, "SecondIncomingRingEVS idle")
        setPhoneState(CallStates.initState)
    }

    /**
     * state timer expired
     */
    override fun onRinging() {
        Logger.info(TAG, "SecondIncomingRingEVS -> timer off")
        setPhoneState(CallStates.privateCallState)
    }

    /**
     * ringing
     */
    override fun onHoldChanged(onHold: Boolean) {
        Logger.info(TAG, "SecondIncomingRingEVS -> ring")
        // Of this state's exits, only the ring path refreshes sessionsToDisplay before leaving.
        sessionsToDisplay.refresh()
        setPhoneState(CallStates.secondIncomingRingState)
    }

    /**
     * handle release event
     */
    override fun onCallUpdated(session: RoutineInfo, reason: CallCause) {
        Logger.info(TAG, "SecondIncomingRingEVS -> release event")
        sessionsToDisplay.removeSession(session)
        setPhoneState(CallStates.privateCallState)
    }

    /**
     * start the state timer
     */
    override fun onUnregistered() {
        scheduleStateTimeout(20)
    }

    companion object {
        private const val TAG = "RingingIncomingEVS"
    }
}
