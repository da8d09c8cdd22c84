/*
 * On each call-state change for its SIM slot, records in a flag shared by all instances whether
 * that slot is not slot 0.
 */
package app.ui.callbacks

import android.telephony.PhoneStateListener
import app.config.AppLog

class SimPhoneStateListener(private val slotIndex: Int) : PhoneStateListener() {

    companion object {
        var privateSimUsed = false
    }

    override fun onCallStateChanged(state: Int, incomingNumber: String?) {
        super.onCallStateChanged(state, incomingNumber)
        // The last listener to fire wins: a change on slot 1 sets true, a later one on slot 0 sets
        // false.
        privateSimUsed = slotIndex != 0
        AppLog.logDebug("MyPhoneStateListener", "onCallStateChanged slotIndex:$slotIndex privateSimUsed:$privateSimUsed state:$state phoneNumber:$incomingNumber")
    }
}
