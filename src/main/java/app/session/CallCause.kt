/*
 * Enumerates the reasons a PBX call event or a failed call can report.
 */
package app.session

/**
 * Cause given with a PBX call event (the "cause" attribute names) or a failed call.
 */
enum class CallCause {
    UNKNOWN,
    BARRED,
    BUSY,
    CALLPICKUP,
    CALLPICKUPTANDEM,
    CONFERENCED,
    DESTNOTOBTAINABLE,
    INVALID_NUMBER,
    TRANSFERRED
}
