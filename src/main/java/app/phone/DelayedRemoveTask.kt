/*
 * Drops itself from pending offhook tasks, then reports the offhook flag to the current state
 * under lock.
 */
package app.phone

class DelayedRemoveTask(val phoneStateMachine: PhoneStateMachine, val enabled: Boolean) : Runnable {
    override fun run() {
        phoneStateMachine.pendingOffhookTasks.remove(this)
        synchronized(phoneStateMachine.lock) {
            phoneStateMachine.state.onOffhookChanged(enabled)
        }
    }
}
