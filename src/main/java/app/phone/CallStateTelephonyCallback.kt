/*
 * Turns platform call-state callbacks into GsmPhoneImpl state changes and listener notifications.
 * Each reported state is written to gsmPhone.callState. Listeners are told only when it differs
 * from the stored value, so repeated reports of the same state notify once. Going idle also puts
 * back a ring volume kept in savedVolume.
 */
package app.phone

import android.Manifest
import android.content.pm.PackageManager
import android.media.AudioManager
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import app.lifecycle.GsmPhone
import logging.Logger

class CallStateTelephonyCallback(private val gsmPhone: GsmPhoneImpl) :
    TelephonyCallback(),
    TelephonyCallback.CallStateListener {
    override fun onCallStateChanged(state: Int) {
        val telecomManager = gsmPhone.telecomManager
        val context = gsmPhone.context
        val listeners = gsmPhone.listeners

        when (state) {
            TelephonyManager.CALL_STATE_IDLE -> {
                Logger.info("GsmPhone", "CALL_STATE_IDLE")
                // -1 means no volume is saved. The value is reset after it is applied, so a second
                // idle report does not apply it again.
                val oldVolume = gsmPhone.savedVolume
                if (oldVolume != -1) {
                    gsmPhone.audioManager.setStreamVolume(AudioManager.STREAM_RING, oldVolume, 0)
                    gsmPhone.savedVolume = -1
                }
                if (gsmPhone.callState != GsmPhone.CallState.CALL_STATE_IDLE) {
                    gsmPhone.callState = GsmPhone.CallState.CALL_STATE_IDLE
                    for (listener in listeners) {
                        listener.onIdle()
                    }
                }
            }

            TelephonyManager.CALL_STATE_RINGING -> {
                Logger.info("GsmPhone", "CALL_STATE_RINGING")
                // Ringing is passed on when READ_PHONE_STATE is not granted, or when a managed
                // call exists and the phone is not already off hook. Since && binds tighter than
                // ||, the permission check alone is enough. isOffHook reads the stored callState,
                // so a ring that arrives while off hook is ignored.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || telecomManager.isInManagedCall && !gsmPhone.isOffHook()) {
                    if (gsmPhone.callState != GsmPhone.CallState.CALL_STATE_RINGING) {
                        gsmPhone.callState = GsmPhone.CallState.CALL_STATE_RINGING
                        for (listener in listeners) {
                            listener.onRinging()
                        }
                    }
                }
            }

            TelephonyManager.CALL_STATE_OFFHOOK -> {
                Logger.info("GsmPhone", "CALL_STATE_OFFHOOK")
                // Same condition as ringing. If callState is already OFFHOOK, isOffHook is true
                // and this branch is skipped, unless the permission is missing.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || telecomManager.isInManagedCall && !gsmPhone.isOffHook()) {
                    if (gsmPhone.callState != GsmPhone.CallState.CALL_STATE_OFFHOOK) {
                        gsmPhone.callState = GsmPhone.CallState.CALL_STATE_OFFHOOK
                        for (listener in listeners) {
                            listener.onOffHook()
                        }
                    }
                }
            }
        }
    }
}
