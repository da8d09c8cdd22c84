/*
 * Logs phone-state broadcasts: the action, the call state and any incoming or outgoing number
 * carried in the intent extras.
 */
package com.torvitec.rainbow.smartcallcontrol.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import app.config.AppLog

class PhoneStateReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        // Every extra is read through a nullable intent, so a null intent or a missing extra logs
        // as null instead of failing.
        val stateStr = intent?.getStringExtra(TelephonyManager.EXTRA_STATE)
        val numberIn = intent?.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)
        val numberOut = intent?.getStringExtra(Intent.EXTRA_PHONE_NUMBER)
        AppLog.logInfo("PhoneStateReceiver", "onReceive intent:$action state:$stateStr numberIn:$numberIn numberOut:$numberOut")
    }

}
