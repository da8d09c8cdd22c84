/*
 * Handles placing a first outgoing call. The outgoing ring event records the call and adds it to
 * the display list, and later events hand control to the ringing state, the direct conversation
 * state or back to InitState. A release and onRinging both report the call end to the state
 * machine before returning to InitState. An idle event arms a state timeout of 30 and turns ringer
 * suppression back off after onConnected turned it on.
 */
package app.call.state

import app.call.state.CallStates.initState
import app.call.state.CallStates.makeCallRingingState
import app.call.state.CallStates.simpleDirectConversationState
import app.phone.BasePhoneManager
import app.session.CallCause
import datamodel.RoutineInfo
import logging.Logger

/**
 * - Make a call.
 */
class InitMakeCallState : BasePhoneManager() {

    /**
     * Lives on the shared instance between visits: set by the outgoing ring event and cleared in
     * onConnected; other transitions leave it as it is.
     */
    var outgoingSession: RoutineInfo? = null

    override fun onMuteChanged(isMute: Boolean) {
        Logger.info("InitMakeCall", "InitMakeCall -> idle")
        buildNextState(initState)
    }

    override fun onHoldChanged(isHeld: Boolean) {
        Logger.info("InitMakeCall", "InitMakeCall -> ringing")
        buildNextState(makeCallRingingState)
    }

    override fun onCallEnded() {
        Logger.info("InitMakeCall", "InitMakeCall -> stopMakeCall")
        buildNextState(initState)
    }

    override fun onCallEventUpdated(call: RoutineInfo, cause: CallCause) {
        Logger.info("InitMakeCall", "InitMakeCall -> outgoingRingEvent")
        outgoingSession = call
        synchronized(phoneStateContext) {}
        sessionsToDisplay.addSession(call)
    }

    override fun onConnected() {
        setRingerSuppressed(true)
        outgoingSession = null
    }

    override fun onCallUpdated(call: RoutineInfo, cause: CallCause) {
        Logger.info("InitMakeCall", "InitMakeCall -> release Event")
        sessionsToDisplay.removeSession(call)
        synchronized(phoneStateContext) {}
        // The end is reported with the release cause before buildNextState runs.
        phoneStateMachine.notifyCallEnded(cause)
        buildNextState(initState)
    }

    override fun onCallStateChanged(call: RoutineInfo, cause: CallCause) {
        Logger.info("InitMakeCall", "InitMakeCall -> active Event")
        // The state does not change here; the active call is passed to the state machine through
        // get2DCall.
        phoneStateMachine.get2DCall(call)
    }

    override fun onPhoneIdle() {
        Logger.info("InitMakeCall", "InitMakeCall -> startMakeCallPABXCallbackTimer")
        // Pairs with onConnected: this arms the timeout and lifts the ringer suppression that
        // onConnected set.
        scheduleStateTimeout(30)
        setRingerSuppressed(false)
    }

    override fun onRinging() {
        Logger.info("InitMakeCall", "InitMakeCall -> timerOff")
        synchronized(phoneStateContext) {}
        // No call object is at hand in this handler, so the end is reported with
        // CallCause.UNKNOWN.
        phoneStateMachine.notifyCallEnded(CallCause.UNKNOWN)
        buildNextState(initState)
    }

    override fun onSpeakerChanged(isOn: Boolean) {
        Logger.info("InitMakeCall", "InitMakeCall -> off hook")
        buildNextState(simpleDirectConversationState)
    }
}
