/*
 * Handles placing a second outgoing call while a call already exists, so call end and release
 * return to privateCallState rather than InitState; only the idle event goes back to InitState.
 * Behavior splits on user.webRtcEnabled. With WebRTC the outgoing ring event only adds the session
 * and the state waits, the idle event arms a state timeout of 30, and onRinging ends the call with
 * an unknown cause. Without WebRTC the ring event updates the existing entry and moves straight to
 * secondOutgoingRingState, while idle and onRinging do nothing.
 */
package app.call.state

import app.call.state.CallStates.initState
import app.call.state.CallStates.makeSecondCallRingingState
import app.call.state.CallStates.privateCallState
import app.call.state.CallStates.secondOutgoingRingState
import app.phone.BasePhoneManager
import app.phone.webRtcEnabled
import app.session.CallCause
import datamodel.RoutineInfo
import logging.Logger

/**
 * - Second call outgoing
 * - Extension of [InitMakeCallState]
 */
class InitSecondMakeCallState : BasePhoneManager() {

    /**
     * Set by the outgoing ring event and cleared in onConnected; being on the shared instance, it
     * keeps its value across visits otherwise.
     */
    var outgoingSession: RoutineInfo? = null

    override fun onMuteChanged(isMute: Boolean) {
        Logger.info("InitSecondMakeCall", "InitSecondMakeCall -> idle")
        buildNextState(initState)
    }

    override fun onHoldChanged(isHeld: Boolean) {
        // Only a held event moves on; an unheld one is ignored and the state stays.
        if (isHeld) {
            Logger.info("InitSecondMakeCall", "InitSecondMakeCall -> ringing")
            buildNextState(makeSecondCallRingingState)
        }
    }

    override fun onPhoneIdle() {
        if (user.webRtcEnabled) {
            Logger.info("InitSecondMakeCall", "InitSecondMakeCall -> startMakeCallPABXCallbackTimer")
            scheduleStateTimeout(30)
        }
    }

    override fun onCallEnded() {
        Logger.info("InitSecondMakeCall", "InitSecondMakeCall -> stopMakeCall")
        buildNextState(privateCallState)
    }

    override fun onCallEventUpdated(call: RoutineInfo, cause: CallCause) {
        Logger.info("InitSecondMakeCall", "InitSecondMakeCall -> outgoingRingEvent")
        clearStateReference()
        outgoingSession = call
        synchronized(phoneStateContext) {}
        // With WebRTC the call becomes a new display entry and the state stays; otherwise its
        // existing entry is updated and the state advances at once.
        if (user.webRtcEnabled
        ) sessionsToDisplay.addSession(call)
        else {
            sessionsToDisplay.updateSession(call)
            buildNextState(secondOutgoingRingState)
        }
    }

    override fun onConnected() {
        outgoingSession = null
    }

    override fun onCallUpdated(call: RoutineInfo, cause: CallCause) {
        Logger.info("InitSecondMakeCall", "InitSecondMakeCall -> release Event")
        sessionsToDisplay.removeSession(call)
        synchronized(phoneStateContext) {}
        // The end is reported with the release cause before switching back to the conversation
        // state.
        phoneStateMachine.notifyCallEnded(cause)
        buildNextState(privateCallState)
    }

    override fun onCallCreated(call: RoutineInfo) {
        Logger.debug("InitSecondMakeCall", "InitSecondMakeCall -> held event")
        sessionsToDisplay.updateSession(call)
    }

    override fun onCallStateChanged(call: RoutineInfo, cause: CallCause) {
        Logger.debug("InitSecondMakeCall", "InitSecondMakeCall -> active event")
        when (call) {
            // A when subject with a non-constant branch compares by equals: a call equal to the
            // current incoming session only gets its display entry updated, and any other call
            // goes to the state machine through get2DCall.
            sessionsToDisplay.getIncomingSession(false) -> sessionsToDisplay.updateSession(call)
            else                                        -> phoneStateMachine.get2DCall(call)
        }
    }

    override fun onRinging() {
        if (user.webRtcEnabled) {
            Logger.info("InitSecondMakeCall", "InitSecondMakeCall -> timerOff")
            synchronized(phoneStateContext) {}
            // Without WebRTC this handler does nothing, matching onPhoneIdle, which then arms no
            // timeout either.
            phoneStateMachine.notifyCallEnded(CallCause.UNKNOWN)
            buildNextState(privateCallState)
        }
    }
}
