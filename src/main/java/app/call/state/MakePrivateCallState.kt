/*
 * Short step toward a private call: unregistration arms a state timeout of 5, off hook continues
 * to PrivateCallState, and either the idle event or onRinging returns to InitState.
 */
package app.call.state

import app.call.state.CallStates.initState
import app.call.state.CallStates.makePrivateCallState2
import app.phone.BasePhoneManager
import logging.Logger

/**
 * - Makes a private call
 */
class MakePrivateCallState : BasePhoneManager() {

    override fun onMuteChanged(isMute: Boolean) {
        Logger.info("MakePrivateCall", "MakePrivateCall -> idle")
        buildNextState(initState)
    }

    override fun onUnregistered() {
        Logger.info("MakePrivateCall", "MakePrivateCall -> doEnter")
        scheduleStateTimeout(5)
    }

    override fun onSpeakerChanged(isOn: Boolean) {
        Logger.info("MakePrivateCall", "MakePrivateCall -> offHook")
        buildNextState(makePrivateCallState2)
    }

    override fun onRinging() {
        Logger.info("MakePrivateCall", "MakePrivateCall -> timerOff")
        buildNextState(initState)
    }
}
