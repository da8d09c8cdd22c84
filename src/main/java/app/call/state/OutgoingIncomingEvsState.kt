/*
 * Handles, from the EVS side, an outgoing call that is still ringing when an incoming call rings
 * too; OutgoingRingingState enters it on an incoming ring with WebRTC enabled. An active event
 * updates the call and moves to SecondIncomingRingEvsState, idle goes to RingingIncomingEvsState,
 * and a held event refreshes the display and switches to OutgoingIncomingState. A release picks
 * the next state by which of the two calls went away.
 */
package app.call.state

import app.call.state.CallStates.outgoingIncomingState
import app.call.state.CallStates.outgoingRingingState
import app.call.state.CallStates.ringingIncomingEvsState
import app.call.state.CallStates.secondIncomingRingEvsState
import app.phone.BasePhoneManager
import app.session.CallCause
import datamodel.RoutineInfo
import logging.Logger

/**
 * - EVS perspective
 * - transition to the next state depending on which call is released
 */
class OutgoingIncomingEvsState : BasePhoneManager() {

    override fun onCallStateChanged(call: RoutineInfo, cause: CallCause) {
        Logger.info("OutgoingIncomingEVS", "OutgoingIncomingEVS -> activeEvent")
        sessionsToDisplay.updateSession(call)
        buildNextState(secondIncomingRingEvsState)
    }

    override fun onMuteChanged(isOn: Boolean) {
        Logger.info("OutgoingIncomingEVS", "OutgoingIncomingEVS -> Idle")
        buildNextState(ringingIncomingEvsState)
    }

    override fun onHoldChanged(isOn: Boolean) {
        Logger.info("OutgoingIncomingEVS", "OutgoingIncomingEVS -> ringing")
        sessionsToDisplay.refreshDisplay()
        buildNextState(outgoingIncomingState)
    }

    override fun onCallUpdated(call: RoutineInfo, cause: CallCause) {
        Logger.info("OutgoingIncomingEVS", "OutgoingIncomingEVS -> releaseEvent")
        // A call equal to the incoming session means the incoming call ended, so only the outgoing
        // ringing remains; any other released call is taken as the outgoing one, leaving the
        // incoming ring in RingingIncomingEvsState.
        when (call) {
            sessionsToDisplay.getIncomingSession(false) -> {
                sessionsToDisplay.removeSession(call)
                buildNextState(outgoingRingingState)
            }
            else                                        -> {
                sessionsToDisplay.removeSession(call)
                buildNextState(ringingIncomingEvsState)
            }
        }
    }

    override fun onCallEventUpdated(call: RoutineInfo, cause: CallCause) {
        Logger.info("OutgoingIncomingEVS", "OutgoingIncomingEVS -> outgoingRing event")
        sessionsToDisplay.updateSession(call)
    }
}
