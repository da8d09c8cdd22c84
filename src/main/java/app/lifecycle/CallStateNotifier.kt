/*
 * Callback set for the three call states GsmPhone reports to its listeners.
 */
package app.lifecycle

/** Told when the device's phone goes idle, rings or goes off hook. */
interface CallStateNotifier {
    fun onIdle()
    fun onRinging()
    fun onOffHook()
}
