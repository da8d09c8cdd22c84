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

    /** The current PBX call was answered on this device (its resource is the connection's). */
    var isLocalDevice: Boolean = false

    /** The next entered ringing state shows its session. */
    var showOnEnter: Boolean = false

    /** An answer was asked before the call reached the state that can answer it. */
    var answerPending: Boolean = false

    /** The next incoming GSM call is answered when its state is entered. */
    var autoAnswer: Boolean = false

    /** The ringing states fetch the server call state when entered. */
    var syncStateOnEnter: Boolean = true
}
