/*
 * Wraps the device's telephony, telecom and audio services behind GsmPhone. It answers, ends and
 * places native calls, reports whether the phone is idle or ready, and switches and restores the
 * ringer. Call state lives in callState, which CallStateTelephonyCallback updates before notifying
 * the registered listeners. addCallStateListener posts a TelephonyListenerRegistrar to the main
 * thread. savedRingerMode and savedVolume hold values to restore, with -1 meaning nothing is
 * saved.
 */
package app.phone

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.net.Uri
import android.provider.Settings
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import app.lifecycle.CallStateNotifier
import app.lifecycle.GsmPhone
import java.util.concurrent.CopyOnWriteArrayList
import logging.Logger

class GsmPhoneImpl(@JvmField val context: Context) : GsmPhone {

    /**
     * -1 means no ringer mode is saved. It is set by disableRingerMode and cleared by
     * restoreRingerMode.
     */
    private var savedRingerMode = -1
    @JvmField
    val telephonyManager =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    /**
     * CopyOnWriteArrayList iterates over a snapshot, so listeners can be added or removed while
     * the telephony callback loops over them.
     */
    val listeners = CopyOnWriteArrayList<CallStateNotifier>()
    val audioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    override fun answerRingingCall() {
        Logger.info("GsmPhone", ">answerRingingCall")
        // Without ANSWER_PHONE_CALLS the call is left ringing and only an error is logged. endCall
        // checks the same permission.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
            telecomManager.acceptRingingCall()
        } else {
            Logger.error("GsmPhone", "Permission error. ANSWER_PHONE_CALLS permission not granted to the app.")
        }
    }

    override fun endCall() {
        Logger.info("GsmPhone", ">endCall")
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
            telecomManager.endCall()
        } else {
            Logger.error("GsmPhone", "Permission error. ANSWER_PHONE_CALLS permission not granted to the app.")
        }
    }

    /**
     * Reflects only the state last stored by the telephony callback, not a fresh query.
     */
    override fun isOffHook(): Boolean { return callState === GsmPhone.CallState.CALL_STATE_OFFHOOK }

    val telecomManager = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
    /**
     * With READ_PHONE_STATE the telecom service is asked directly; without it, the cached
     * callState is used instead.
     */
    override fun isCallIdle() : Boolean {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return !telecomManager.isInManagedCall
        } else {
            return callState === GsmPhone.CallState.CALL_STATE_IDLE
        }
    }

    var callState: GsmPhone.CallState = GsmPhone.CallState.CALL_STATE_IDLE
    @JvmField
    var telephonyCallback: CallStateTelephonyCallback? = null

    override fun makeCall(sipUri: String) {
        // Empty or whitespace-only input is rejected before any intent is built.
        if (sipUri.isBlank()) {
            Logger.error("GsmPhone", "Impossible to call a NULL number")
            return
        }
        val scheme = "tel:"
        // Uri.encode escapes characters such as '#', '+' or spaces, so the number survives parsing
        // as a tel: URI.
        var dialerUri = scheme + Uri.encode(sipUri)
        Logger.debug("GsmPhone", "makeCall $dialerUri")

        // Without CALL_PHONE, or when no activity handles ACTION_CALL, nothing is dialed and
        // nothing is logged. FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity
        // context.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            val intent = Intent(Intent.ACTION_CALL, Uri.parse(dialerUri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val activities = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)

            if (activities.isNotEmpty()) {
                context.startActivity(intent)
            }
        }
    }

    override fun addCallStateListener(listener: CallStateNotifier) {
        // A listener that is already present is not added a second time.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
        // The device's call state is followed from the first listener on.
        Handler(Looper.getMainLooper()).post(TelephonyListenerRegistrar(this))
    }

    override fun removeCallStateListener(listener: CallStateNotifier) {
        listeners.remove(listener)
    }

    /**
     * Read and reset to -1 by CallStateTelephonyCallback when the phone goes idle; -1 means no
     * ring volume to restore.
     */
    var savedVolume = -1
    override fun disableRingerMode() {
        Logger.info("GsmPhone", ">disableRingerMode")
        val ringerMode = audioManager.getRingerMode()
        // 2 is AudioManager.RINGER_MODE_NORMAL. Only a normal ringer is switched to vibrate and
        // remembered, so silent or vibrate modes are left alone and are not restored later.
        if (ringerMode == 2) {
            savedRingerMode = ringerMode
            // setRingerMode can throw, for example a SecurityException when Do Not Disturb access
            // is missing. The failure is logged, and savedRingerMode keeps the normal mode.
            try {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE)
            } catch (e: Exception) {
                Logger.warn("GsmPhone", "disableRingerMode : can not change ringer mode : ", e)
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun restoreRingerMode() {
        Logger.info("GsmPhone", ">restoreRingerMode")
        // Only a mode saved by disableRingerMode is restored. The saved value is cleared even when
        // setting it fails, so a second restore does nothing.
        if (savedRingerMode != -1) {
            if (audioManager.getRingerMode() != savedRingerMode) {
                try {
                    audioManager.setRingerMode(savedRingerMode)
                } catch (e: Exception) {
                    Logger.warn("GsmPhone", "restoreRingerMode : can not restore ringer mode : ", e)
                }
            }
            savedRingerMode = -1
        }
    }

    @SuppressLint("MissingPermission")
    override fun isTelephonyReady(): Boolean {
        val hasCapability = context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
        // Phone type 0 is PHONE_TYPE_NONE, meaning the device has no voice radio.
        if (!hasCapability || telephonyManager.getPhoneType() == 0) {
            return false
        }
        // Readiness also needs the SIM in SIM_STATE_READY and airplane mode off; the setting
        // counts as off when it is absent.
        if (telephonyManager.simState != TelephonyManager.SIM_STATE_READY) {
            return false
        }
        return Settings.Global.getInt(context.contentResolver, "airplane_mode_on", 0) == 0
    }
}
