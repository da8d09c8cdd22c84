/*
 * Drops itself from pending ring tasks, then reports the ring flag to the current state while
 * holding the machine lock.
 */
package app.phone

class DelayedUnlockTask(val phoneStateMachine: PhoneStateMachine, val enabled: Boolean) : Runnable {
    override fun run() {
        phoneStateMachine.pendingRingTasks.remove(this)
        synchronized(phoneStateMachine.lock) {
            synchronized(phoneStateMachine.deviceState) {
            }
            phoneStateMachine.state.onRingChanged(enabled)
        }
    }
}
