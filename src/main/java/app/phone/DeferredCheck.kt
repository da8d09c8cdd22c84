/*
 * A Runnable wrapper, so the machine's state check can be scheduled like any task.
 */
package app.phone

/**
 * Runs after the user's contact has stopped changing for a second: the machine fetches the server
 * call state if it needs it.
 */
class DeferredCheck(private val phoneStateMachine: PhoneStateMachine) : Runnable {
    override fun run() {
        phoneStateMachine.fetchStateIfNeeded()
    }
}
