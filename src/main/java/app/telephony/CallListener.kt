package app.telephony

import app.rtc.stats.CallSession

/**
 * All methods have empty defaults, so listeners override only the events they need.
 */
interface CallListener {
    /**
     * Event raised when something changed in the calls.
     */
    fun onCallsChanged() {}

    /**
     * Event raised when a call was added.
     */
    fun onCallAdded(call: CallSession) {}

    /**
     * Event raised when a call was removed.
     */
    fun onCallRemoved(call: CallSession) {}
}
