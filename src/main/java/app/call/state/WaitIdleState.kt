/*
 * Waits for the phone to go idle: the idle event returns to InitState, and a held event moves to
 * the RingingIncomingGsmState held in waitIdleState.
 */
package app.call.state

import app.call.state.CallStates.initState
import app.call.state.CallStates.waitIdleState
import app.phone.BasePhoneManager
import logging.Logger

/**
 * - Waits for the phone to become idle
 */
class WaitIdleState : BasePhoneManager() {

    override fun onMuteChanged(isMute: Boolean) {
        Logger.info("WaitIdle", "WaitIdle -> idle")
        buildNextState(initState)
    }

    override fun onHoldChanged(isHeld: Boolean) {
        Logger.info("WaitIdle", "WaitIdle -> ringing")
        buildNextState(waitIdleState)
    }
}
