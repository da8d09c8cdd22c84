/*
 * Handles, from the GSM side, an outgoing call that rings together with an incoming one;
 * OutgoingRingingState enters it on a held event with WebRTC enabled. An active event updates the
 * call and moves to SecondIncomingRingGsmState, and the idle event goes to OutgoingRingingState
 * when its flag is true and to the RingingIncomingGsmState in waitIdleState when false. A release
 * chooses between those same two targets by which call ended, and an incoming ring for a call not
 * yet shown moves to OutgoingIncomingState.
 */
package app.call.state

import app.call.state.CallStates.outgoingIncomingState
import app.call.state.CallStates.outgoingRingingState
import app.call.state.CallStates.secondIncomingRingGsmState
import app.call.state.CallStates.waitIdleState
import app.phone.BasePhoneManager
import app.session.CallCause
import datamodel.RoutineInfo
import logging.Logger

/**
 * GSM perspective
 */
class OutgoingIncomingGsmState : BasePhoneManager() {

    override fun onCallStateChanged(call: RoutineInfo, cause: CallCause) {
        Logger.info("OutgoingIncomingGSM", "OutgoingIncomingEVS -> activeEvent")
        sessionsToDisplay.updateSession(call)
        buildNextState(secondIncomingRingGsmState)
    }

    override fun onMuteChanged(isOn: Boolean) {
        Logger.info("OutgoingIncomingGSM", "OutgoingIncomingGSM -> Idle")
        when {
            isOn -> outgoingRingingState
            else -> waitIdleState
        }.let { buildNextState(it) }
    }

    override fun onCallUpdated(call: RoutineInfo, cause: CallCause) {
        Logger.info("OutgoingIncomingGSM", "OutgoingIncomingGSM -> releaseEvent")
        // Example: releasing the call equal to the incoming session leaves the outgoing ring, so
        // the state returns to OutgoingRingingState; releasing any other call goes to
        // waitIdleState.
        when (call) {
            sessionsToDisplay.getIncomingSession(false) -> {
                sessionsToDisplay.removeSession(call)
                buildNextState(outgoingRingingState)
            }
            else                                        -> {
                sessionsToDisplay.removeSession(call)
                buildNextState(waitIdleState)
            }
        }
    }

    override fun onCallRemoved(call: RoutineInfo) {
        when {
            // Only a call missing from the display list counts as a new incoming ring; events for
            // a call already shown are ignored.
            !sessionsToDisplay.containsSession(call) -> {
                Logger.info("OutgoingIncomingGSM", "OutgoingIncomingGSM -> incomingRingEvent event")
                sessionsToDisplay.updateSession(call)
                buildNextState(outgoingIncomingState)
            }
        }
    }

    override fun onCallEventUpdated(call: RoutineInfo, cause: CallCause) {
        Logger.info("OutgoingIncomingGSM", "OutgoingIncomingGSM -> outgoingRing event")
        sessionsToDisplay.updateSession(call)
    }
}
