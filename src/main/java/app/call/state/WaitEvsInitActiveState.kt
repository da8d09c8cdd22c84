/*
 * Ends any call that appears while this state is set. An active, outgoing ringing or incoming
 * session is ended through phoneStateMachine, and the state goes back to initState. onUnregistered
 * schedules a state timeout of 10, and onRinging also returns to initState without ending
 * anything.
 */
package app.call.state

import datamodel.RoutineInfo
import logging.Logger
import app.phone.BasePhoneManager
import app.session.CallCause

/**
 * Waits for a newly set up call: ends it when it shows up, or returns to idle on timeout.
 */
internal class WaitEvsInitActiveState : BasePhoneManager() {
    override fun onCallStateChanged(session: RoutineInfo, cause: CallCause) {
        Logger.info(TAG, "$EVENT -> active Event")
        // endCall is issued before the state is left, for any cause.
        phoneStateMachine.endCall(session)
        setPhoneState(CallStates.initState)
    }

    override fun onRinging() {
        Logger.info(TAG, "$EVENT -> timerOff")
        setPhoneState(CallStates.initState)
    }

    override fun onCallEventUpdated(session: RoutineInfo, cause: CallCause) {
        Logger.info(TAG, "$EVENT -> ringingOutgoing Event")
        phoneStateMachine.endCall(session)
        setPhoneState(CallStates.initState)
    }

    override fun onCallRemoved(session: RoutineInfo) {
        Logger.info(TAG, "$EVENT -> incoming ring Event")
        phoneStateMachine.endCall(session)
        setPhoneState(CallStates.initState)
    }

    override fun onUnregistered() {
        scheduleStateTimeout(10)
    }

    companion object {
        private const val TAG = "WaitEVSInitActive"
        private const val EVENT = "WaitEVSInitActive"
    }
}
