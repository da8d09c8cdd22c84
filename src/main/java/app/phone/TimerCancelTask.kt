/*
 * Fires onTimeout only when the machine is still in the state it was scheduled for, checked under
 * lock.
 */
package app.phone

import java.util.TimerTask

class TimerCancelTask(val phoneStateMachine: PhoneStateMachine, val timerCallback: BasePhoneManager) : TimerTask() {
    override fun run() {
        synchronized(phoneStateMachine.lock) {
            if (phoneStateMachine.state == timerCallback) {
                phoneStateMachine.state.onTimeout()
            }
        }
    }
}
