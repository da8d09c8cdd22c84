/*
 * Handles an outgoing call ringing at the far end. An active event updates the call and moves to
 * the conversation held in privateCallState, and a cleared mute flag returns to InitState. An
 * incoming ring moves to OutgoingIncomingEvsState with WebRTC and to OutgoingIncomingState without
 * it. Several handlers branch on user.webRtcEnabled: a held event acts only with WebRTC, while a
 * release updates the display only without it.
 */
package app.call.state

import app.call.state.CallStates.initState
import app.call.state.CallStates.outgoingIncomingEvsState
import app.call.state.CallStates.outgoingIncomingGsmState
import app.call.state.CallStates.outgoingIncomingState
import app.call.state.CallStates.privateCallState
import app.phone.BasePhoneManager
import app.phone.webRtcEnabled
import app.session.CallCause
import datamodel.RoutineInfo
import logging.Logger

/**
 * - GSM perspective
 * - transition to [SimpleConversState] if active event is received
 * - transition to [InitState] if mute is released
 */
class OutgoingRingingState : BasePhoneManager() {

    override fun onCallStateChanged(call: RoutineInfo, cause: CallCause) {
        Logger.info("OutgoingRinging", "OutgoingRinging -> SimpleConvers")
        sessionsToDisplay.updateSession(call)
        buildNextState(privateCallState)
    }

    override fun onMuteChanged(isOn: Boolean) {
        when {
            // A set flag is ignored; only a cleared one ends the ringing.
            isOn -> {}
            else -> {
                Logger.info("OutgoingRinging", "OutgoingRinging -> Idle")
                buildNextState(initState)
            }
        }
    }

    override fun onHoldChanged(isOn: Boolean) {
        Logger.info("OutgoingRinging", "OutgoingRinging -> ringing")
        when {
            // Only a held event with WebRTC enabled leads to OutgoingIncomingGsmState; every other
            // combination keeps this state.
            user.webRtcEnabled -> when {
                isOn -> buildNextState(outgoingIncomingGsmState)
                else -> {}
            }
            else               -> {}
        }
    }

    override fun onCallUpdated(call: RoutineInfo, cause: CallCause) {
        when {
            // Without WebRTC the release only updates the display entry and the state stays; with
            // WebRTC the event is dropped.
            !user.webRtcEnabled -> {
                Logger.info("OutgoingRinging", "OutgoingRinging -> releaseEvent")
                sessionsToDisplay.releaseSession(call)
            }
            else                -> {}
        }
    }

    override fun onUnregistered() {
        sessionsToDisplay.refreshDisplay()
    }

    override fun onCallRemoved(call: RoutineInfo) {
        Logger.info("OutgoingRinging", "OutgoingRinging -> incomingRingEvent")
        when {
            // With WebRTC the incoming call becomes a new display entry; without it the existing
            // entry is updated.
            user.webRtcEnabled -> {
                sessionsToDisplay.addSession(call)
                buildNextState(outgoingIncomingEvsState)
            }
            else               -> {
                sessionsToDisplay.updateSession(call)
                buildNextState(outgoingIncomingState)
            }
        }
    }

    override fun onCallEventUpdated(call: RoutineInfo, cause: CallCause) {
        Logger.info("OutgoingRinging", "OutgoingRinging -> outgoingRing event")
        sessionsToDisplay.updateSession(call)
    }
}
