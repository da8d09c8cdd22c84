/*
 * Waits for a second GSM conversation to become active. The idle event goes to privateCallState
 * when its flag is true and to InitState when false; off hook refreshes the display, updates any
 * incoming session and moves to DoubleConversationState.
 */
package app.call.state

import app.call.state.CallStates.doubleConversationState
import app.call.state.CallStates.initState
import app.call.state.CallStates.privateCallState
import app.phone.BasePhoneManager
import logging.Logger

/**
 * - GSM perspective
 * - Waits for the second GSM conversation to become active
 */
class WaitGsmSecondConversActiveState : BasePhoneManager() {

    override fun onMuteChanged(isMute: Boolean) {
        Logger.info("WaitGSMSecondConversActive", "WaitGSMSecondConversActive -> idle")
        when {
            isMute -> privateCallState
            else   -> initState
        }.let { buildNextState(it) }
    }

    override fun onSpeakerChanged(isOn: Boolean) {
        Logger.info("WaitGSMSecondConversActive", "WaitGSMSecondConversActive -> off hook")
        with(sessionsToDisplay) {
            refreshDisplay()
            getIncomingSession(false)?.let { updateSession(it) }
        }
        buildNextState(doubleConversationState)
    }
}
