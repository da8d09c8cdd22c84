/*
 * Passes native phone events to the phone state machine as onPhoneIdle, onPhoneRinging or
 * onPhoneOffhook with false, but only while it has no connected call.
 */
package app.phone

import app.call.state.TransferToDeskphoneState
import app.lifecycle.CallStateNotifier

class PhoneCallStateHandler(private val phoneStateMachine: PhoneStateMachine) : CallStateNotifier {
    override fun onIdle() {
        if (!phoneStateMachine.hasConnectedCall()) {
            phoneStateMachine.onPhoneIdle(false)
        }
    }

    override fun onRinging() {
        if (!phoneStateMachine.hasConnectedCall()) {
            phoneStateMachine.onPhoneRinging(false)
        }
    }

    override fun onOffHook() {
        if (!phoneStateMachine.hasConnectedCall()) {
            phoneStateMachine.onPhoneOffhook(false)
        } else {
            // The state is read under the machine's lock. Going off hook during a connected call
            // re-runs handleCallStates, unless a transfer to the deskphone is in progress.
            val state = synchronized(phoneStateMachine.lock) { phoneStateMachine.state }
            if (state !is TransferToDeskphoneState) {
                phoneStateMachine.handleCallStates()
            }
        }
    }
}
