/*
 * Three no-argument notifications; none carries a reason or a state.
 */
package app.phone

/**
 * Told by the phone state machine when a call it places fails and when its state is reset.
 */
interface PhoneStateCallback {
    fun onCallFailed()
    fun onLastCallFailed()
    fun onStateReset()
}
