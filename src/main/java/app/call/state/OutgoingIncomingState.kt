package app.call.state

import app.call.state.CallStates.initState
import app.call.state.CallStates.outgoingRingingState
import app.call.state.CallStates.ringingIncomingState
import app.call.state.CallStates.secondIncomingRingState
import app.call.state.CallStates.secondOutgoingRingState
import app.call.state.CallStates.waitEvsConversActiveState
import app.phone.BasePhoneManager
import app.phone.webRtcEnabled
import app.session.CallCause
import datamodel.RoutineInfo
import logging.Logger

/**
 * - One outgoing and one incoming call
 * - transition to the next state depending on which call gets active or is released
 */
class OutgoingIncomingState : BasePhoneManager() {

    override fun onCallStateChanged(call: RoutineInfo, cause: CallCause) {
        Logger.info("OutgoingIncoming", "OutgoingIncoming -> activeEvent")
        // The session is updated first, so the incoming and outgoing lookups below see its new
        // state.
        sessionsToDisplay.updateSession(call)
        when (call) {
            // A call matching neither session leaves the state unchanged.
            sessionsToDisplay.getIncomingSession(false) -> buildNextState(secondIncomingRingState)
            sessionsToDisplay.getOutgoingSession(false) -> buildNextState(secondOutgoingRingState)
        }
    }

    override fun onMuteChanged(isOn: Boolean) {
        Logger.info("OutgoingIncoming", "OutgoingIncoming -> Idle")
        // Mute on is ignored; only mute off returns to Init.
        if (!isOn) {
            buildNextState(initState)
        }
    }

    override fun onCallUpdated(call: RoutineInfo, cause: CallCause) {
        Logger.info("OutgoingIncoming", "OutgoingIncoming -> releaseEvent")
        when (call) {
            sessionsToDisplay.getOutgoingSession(false) -> {
                sessionsToDisplay.removeSession(call)
                // Once the outgoing call is gone, WebRTC returns to the incoming ringing state and
                // other setups wait for the EVS conversation.
                when {
                    user.webRtcEnabled -> ringingIncomingState
                    else               -> waitEvsConversActiveState
                }.let { buildNextState(it) }
            }
            sessionsToDisplay.getIncomingSession(false) -> {
                sessionsToDisplay.removeSession(call)
                // Once the incoming call is gone, only the outgoing ringing remains.
                buildNextState(outgoingRingingState)
            }
        }
    }

    override fun onCallRemoved(call: RoutineInfo) {
        when {
            // Only calls already displayed are updated; unknown calls are ignored.
            sessionsToDisplay.containsSession(call) -> {
                Logger.info("OutgoingIncoming", "OutgoingIncoming -> incomingRingEvent event")
                sessionsToDisplay.updateSession(call)
            }
        }
    }

    override fun onCallEventUpdated(call: RoutineInfo, cause: CallCause) {
        Logger.info("OutgoingIncoming", "OutgoingIncoming -> outgoingRing event")
        sessionsToDisplay.updateSession(call)
    }
}
