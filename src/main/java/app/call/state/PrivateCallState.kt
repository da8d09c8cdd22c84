/*
 * Handles a call set up as a private call. Idle returns to InitState, a held event goes to the
 * RingingIncomingGsmState in waitIdleState, an active event moves to the conversation in
 * privateCallState, and an incoming ring adds the call and moves to RingingIncomingEvsState. While
 * phoneStateMachine.isPrivateMode is true, connecting removes the primary session from the display
 * list and unregistering updates it; outside private mode both handlers do nothing.
 */
package app.call.state

import app.call.state.CallStates.initState
import app.call.state.CallStates.privateCallState
import app.call.state.CallStates.ringingIncomingEvsState
import app.call.state.CallStates.waitIdleState
import app.phone.BasePhoneManager
import app.session.CallCause
import datamodel.RoutineInfo
import logging.Logger

/**
 * - State of a call initiated as private call
 */
class PrivateCallState : BasePhoneManager() {

    override fun onMuteChanged(isMute: Boolean) {
        Logger.info("PrivateCall", "PrivateCall -> idle")
        buildNextState(initState)
    }

    override fun onHoldChanged(isHeld: Boolean) {
        Logger.info("PrivateCall", "PrivateCall -> ringing")
        buildNextState(waitIdleState)
    }

    override fun onConnected() {
        when {
            phoneStateMachine.isPrivateMode() -> {
                val session = phoneStateMachine.primarySession
                // When no primary session is known, nothing is removed.
                when (session) {
                    null -> {}
                    else -> {
                        sessionsToDisplay.removeSession(session)
                    }
                }
            }
            else                              -> {}
        }
    }

    override fun onUnregistered() {
            when {
                phoneStateMachine.isPrivateMode() ->{
                    sessionsToDisplay.updateSession(phoneStateMachine.primarySession)
                }
                else -> {}
            }
    }

    override fun onCallStateChanged(call: RoutineInfo, cause: CallCause) {
        Logger.info("PrivateCall", "PrivateCall -> active Event")
        sessionsToDisplay.updateSession(call)
        buildNextState(privateCallState)
    }

    override fun onCallRemoved(call: RoutineInfo) {
        Logger.info("PrivateCall", "PrivateCall -> ringingIncoming event")
        sessionsToDisplay.addSession(call)
        buildNextState(ringingIncomingEvsState)
    }
}
