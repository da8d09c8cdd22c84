/*
 * Waits for a second incoming GSM call to become active. Idle returns to InitState, and a release
 * removes the call and falls back to waiting for the remaining conversation in
 * WaitGsmConversActiveState.
 */
package app.call.state

import app.call.state.CallStates.doubleConversationState
import app.call.state.CallStates.initState
import app.call.state.CallStates.secondIncomingRingState
import app.call.state.CallStates.waitGsmConversActiveState
import app.phone.BasePhoneManager
import app.session.CallCause
import app.session.CallState
import datamodel.RoutineInfo
import logging.Logger

/**
 * - GSM perspective
 * - on off hook, transition to [SecondIncomingRingState] if an incoming call still rings,
 *   else to [DoubleConversationState]
 * - on release, transition to [WaitGsmConversActiveState]
 */
class WaitGsmSecondIncomingActiveState : BasePhoneManager() {

    override fun onMuteChanged(isMute: Boolean) {
        Logger.info("WaitGSMSecondIncomingActive", "WaitGSMSecondIncomingActive -> idle")
        buildNextState(initState)
    }

    override fun onSpeakerChanged(isOn: Boolean) {
        Logger.info("WaitGSMSecondIncomingActive", "WaitGSMSecondIncomingActive -> off hook")
        sessionsToDisplay.refreshDisplay()
        // findSession looks up the display list by call state; a non-null result means a call
        // still rings, so a second incoming ring remains pending.
        if (sessionsToDisplay.findSession(CallState.RINGING_INCOMING) != null) {
            buildNextState(secondIncomingRingState)
        }
        else {
            buildNextState(doubleConversationState)
        }
    }

    override fun onCallUpdated(call: RoutineInfo, cause: CallCause) {
        Logger.info("WaitGSMSecondIncomingActive", "WaitGSMSecondIncomingActive -> release Event")
        sessionsToDisplay.removeSession(call)
        buildNextState(waitGsmConversActiveState)
    }
}
