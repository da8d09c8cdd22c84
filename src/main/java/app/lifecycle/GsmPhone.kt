/*
 * Abstracts the device's phone: call actions, call-state callbacks through CallStateNotifier, and
 * ringer muting that restoreRingerMode undoes; makeCall takes a SIP URI string.
 */
package app.lifecycle

/** The device's own (GSM) phone: its call state and the calls it places and answers. */
interface GsmPhone {
    enum class CallState { CALL_STATE_IDLE, CALL_STATE_RINGING, CALL_STATE_OFFHOOK }

    fun answerRingingCall()
    fun endCall()
    fun isOffHook(): Boolean
    fun isCallIdle(): Boolean
    fun makeCall(sipUri: String)
    fun addCallStateListener(listener: CallStateNotifier)
    fun removeCallStateListener(listener: CallStateNotifier)
    fun disableRingerMode()
    fun restoreRingerMode()
    fun isTelephonyReady(): Boolean
}
