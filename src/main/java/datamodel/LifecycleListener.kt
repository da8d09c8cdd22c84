package datamodel

/**
 * Listener interface for observing lifecycle events of the routine. This interface allows
 * implementing classes to respond to different stages of the routine's lifecycle, such as when the
 * routine starts, stops, pauses, or resumes.
 */
interface LifecycleListener {
    /**
     * Called when the routine starts. Implement this method to perform any necessary setup or
     * initialization when the routine begins.
     */
    fun onStart()

    /**
     * Called when the routine stops. Implement this method to handle cleanup or final actions before
     * the routine is completely stopped.
     */
    fun onStop()

    /**
     * Called when the routine is paused. Implement this method to handle any actions that should be
     * taken when the routine is temporarily suspended but not fully stopped.
     */
    fun onPause()

    /**
     * Called when the routine resumes. Implement this method to resume any paused operations or actions
     * when the routine is restarted after being paused.
     */
    fun onResume()
}
