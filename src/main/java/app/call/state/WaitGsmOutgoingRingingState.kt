/*
 * Waits for the GSM side of an outgoing call. Off hook refreshes the display, updates any incoming
 * session and moves to OutgoingRingingState; an active event updates the call and waits in
 * WaitGsmConversActiveState. Idle returns to InitState, and a release only updates the display.
 */
package app.call.state

import app.call.state.CallStates.initState
import app.call.state.CallStates.outgoingRingingState
import app.call.state.CallStates.waitGsmConversActiveState
import app.phone.BasePhoneManager
import app.session.CallCause
import datamodel.RoutineInfo
import logging.Logger

/**
 * GSM outgoing call perspective
 */
class WaitGsmOutgoingRingingState : BasePhoneManager() {

    override fun onMuteChanged(isMute: Boolean) {
        Logger.info("WaitGSMOutgoingRinging", "WaitGSMOutgoingRinging -> idle")
        buildNextState(initState)
    }

    override fun onSpeakerChanged(isOn: Boolean) {
        Logger.info("WaitGSMOutgoingRinging", "WaitGSMOutgoingRinging -> off hook")
        with(sessionsToDisplay) {
            refreshDisplay()
            // The update runs only when an incoming session exists; inside apply, this is that
            // session.
            getIncomingSession(false)?.apply {
                updateSession(this)
            }
        }
        buildNextState(outgoingRingingState)
    }

    override fun onCallUpdated(call: RoutineInfo, cause: CallCause) {
        Logger.info("WaitGSMOutgoingRinging", "WaitGSMOutgoingRinging -> release Event")
        sessionsToDisplay.releaseSession(call)
    }

    override fun onCallStateChanged(call: RoutineInfo, cause: CallCause) {
        Logger.info("WaitGSMOutgoingRinging", "WaitGSMOutgoingRinging -> active Event")
        sessionsToDisplay.updateSession(call)
        buildNextState(waitGsmConversActiveState)
    }
}
