package app.phone

/**
 * Shared mutable flag, with no synchronization of its own.
 */
class PhoneStateContext {
    /**
     * Flag indicating whether the application is currently in a call (active).
     *
     * `true` if a call is ongoing, `false` otherwise.
     */
    var inCallState: Boolean = false
}
