/*
 * Registers one SimPhoneStateListener for call-state changes on the phone, or on each active SIM
 * subscription, and keeps it with the TelephonyManager it went to so that stopPhoneStateListener
 * can undo every registration. The two start methods split the cases: on a single-SIM phone only
 * startPhoneStateListener registers, and on dual SIM only startSimsStateListener does.
 */
package com.torvitec.rainbow.smartcallcontrol

import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import app.config.AppLog
import app.config.DualSimDetector
import app.ui.callbacks.SimPhoneStateListener

/**
 * Follows the call state of the phone (one SIM) or of each SIM slot (dual SIM), so that SimPhoneStateListener knows
 * which SIM the current call uses. Listening needs READ_PHONE_STATE; without it nothing is registered.
 */
class PhoneMonitor(private val context: Context) {
    /**
     * Filled only by listen, once a registration has gone through, and emptied by
     * stopPhoneStateListener.
     */
    private val listeners = mutableListOf<Pair<TelephonyManager, PhoneStateListener>>()

    private val telephonyManager: TelephonyManager
        get() = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    fun startPhoneStateListener() {
        if (!DualSimDetector.isDualSim()) listen(telephonyManager, 0)
    }

    fun startSimsStateListener() {
        // Dual SIM only; a null subscription list registers nothing.
        if (!DualSimDetector.isDualSim()) return
        try {
            val subscriptions = (context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager)
                .activeSubscriptionInfoList ?: return
            for (info in subscriptions) {
                // A manager made for the subscription reports only that SIM's calls, and the slot
                // index tells the listener which SIM it is.
                listen(telephonyManager.createForSubscriptionId(info.subscriptionId), info.simSlotIndex)
            }
        } catch (e: SecurityException) {
            AppLog.logWarn("PhoneMonitor", "startSimsStateListener $e")
        }
    }

    @Synchronized
    fun stopPhoneStateListener() {
        listeners.forEach { (manager, listener) -> manager.listen(listener, PhoneStateListener.LISTEN_NONE) }
        // Cleared so that a later stop does not unregister the same listeners again.
        listeners.clear()
    }

    @Synchronized
    private fun listen(manager: TelephonyManager, slotIndex: Int) {
        try {
            val listener = SimPhoneStateListener(slotIndex)
            manager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE)
            // Stored only after listen returns, so a refused registration leaves nothing to undo.
            listeners.add(manager to listener)
            AppLog.logDebug("PhoneMonitor", "listen slotIndex:$slotIndex")
        } catch (e: SecurityException) {
            AppLog.logWarn("PhoneMonitor", "listen slotIndex:$slotIndex $e")
        }
    }
}
