/*
 * Idle starting point of the phone state machine. Incoming and outgoing ring events add the call
 * to the display list and move to RingingIncomingEvsState or to the RingingOutgoingEvsState held
 * in ringingOutgoingState. Off hook, or an unregistration while the GSM phone is off hook, leads
 * to PrivateCallState; a held event goes to the RingingIncomingGsmState held in waitIdleState, and
 * a disconnect starts a call through InitMakeCallState.
 */
package app.call.state

import app.call.state.CallStates.initMakeCallState
import app.call.state.CallStates.makePrivateCallState2
import app.call.state.CallStates.ringingIncomingEvsState
import app.call.state.CallStates.ringingOutgoingState
import app.call.state.CallStates.waitIdleState
import app.phone.BasePhoneManager
import app.session.CallCause
import datamodel.RoutineInfo
import logging.Logger

/**
 * - Init state
 */
class InitState : BasePhoneManager() {

    override fun onHoldChanged(isHeld: Boolean) {
        Logger.info("Init", "Init -> ringing")
        buildNextState(waitIdleState)
    }

    override fun onDisconnected() {
        Logger.info("Init", "Init -> startMakeCall")
        buildNextState(initMakeCallState)
    }

    // Drops all sessions and opens the private call state if the GSM phone is off hook
    override fun onUnregistered() {
        // Clearing and logging happen under the sessionManager monitor, so code that synchronizes
        // on it sees either the full list or an empty one; the display list is reset after the
        // lock is released.
        synchronized(sessionManager) {
            Logger.debug("SessionManager", "Remove all sessions")
            sessionManager.sessions.clear()
            sessionManager.logSessions()
        }
        sessionsToDisplay.reset()
        // With the GSM phone on hook the state stays Init with both session lists empty.
        if (gsmPhone.isOffHook()) {
            buildNextState(makePrivateCallState2)
        }
    }

    /**
     * New incoming call
     */
    override fun onCallRemoved(call: RoutineInfo) {
        Logger.info("Init", "Init -> ringingIncoming event")
        sessionsToDisplay.addSession(call)
        buildNextState(ringingIncomingEvsState)
    }

    override fun onSpeakerChanged(isOn: Boolean) {
        Logger.info("Init", "Init -> offHook")
        buildNextState(makePrivateCallState2)
    }

    /**
     * Outgoing call while initial state
     */
    override fun onCallEventUpdated(call: RoutineInfo, cause: CallCause) {
        Logger.info("Init", "Init -> ringingOutgoing event")
        sessionsToDisplay.addSession(call)
        buildNextState(ringingOutgoingState)
    }
}
