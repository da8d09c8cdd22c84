package app.call.state

import app.call.state.CallStates.initState
import app.call.state.CallStates.outgoingIncomingEvsState
import app.call.state.CallStates.outgoingIncomingGsmState
import app.call.state.CallStates.outgoingIncomingState
import app.call.state.CallStates.privateCallState
import app.phone.BasePhoneManager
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
        // An active event goes to privateCallState, which holds a SimpleConversState.
        setPhoneState(privateCallState)
    }

    override fun onMuteChanged(isOn: Boolean) {
        when {
            // Mute on is ignored.
            isOn -> {}
            else -> {
                Logger.info("OutgoingRinging", "OutgoingRinging -> Idle")
                setPhoneState(initState)
            }
        }
    }

    override fun onHoldChanged(isOn: Boolean) {
        Logger.info("OutgoingRinging", "OutgoingRinging -> ringing")
        when {
            // Without WebRTC, or with hold false, a ringing event changes nothing.
            user.isWebrtcAudioEnabled -> when {
                isOn -> setPhoneState(outgoingIncomingGsmState)
                else -> {}
            }
            else               -> {}
        }
    }

    override fun onCallUpdated(call: RoutineInfo, cause: CallCause) {
        when {
            // With WebRTC, release events are ignored here.
            !user.isWebrtcAudioEnabled -> {
                Logger.info("OutgoingRinging", "OutgoingRinging -> releaseEvent")
                sessionsToDisplay.removeSession(call)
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
            // With WebRTC a new incoming call is added and handled from the EVS view; otherwise
            // the existing entry is updated.
            user.isWebrtcAudioEnabled -> {
                sessionsToDisplay.addSession(call)
                setPhoneState(outgoingIncomingEvsState)
            }
            else               -> {
                sessionsToDisplay.updateSession(call)
                setPhoneState(outgoingIncomingState)
            }
        }
    }

    override fun onCallEventUpdated(call: RoutineInfo, cause: CallCause) {
        Logger.info("OutgoingRinging", "OutgoingRinging -> outgoingRing event")
        sessionsToDisplay.updateSession(call)
    }
}
