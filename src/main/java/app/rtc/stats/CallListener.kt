package app.rtc.stats

/**
 * Listener of the call manager: the call list events of [app.telephony.CallListener] plus the call
 * updates.
 */
interface CallListener : app.telephony.CallListener {
    /**
     * Defaulted with empty bodies, so implementers may skip update and idle events.
     */
    fun onCallUpdate(call: CallSession) {}
    fun onCallIdle() {}
    fun onLocalMediaChanged(call: CallSession, muted: Boolean)
    fun onRemoteMediaChanged(call: CallSession, muted: Boolean)
    fun onSharingChanged(call: CallSession, sharing: Boolean)
}
