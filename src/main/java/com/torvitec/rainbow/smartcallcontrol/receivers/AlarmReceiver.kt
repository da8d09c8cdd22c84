/*
 * Handles alarm broadcasts by logging each delivery; onReceive reads nothing from the intent and
 * starts no other work.
 */
package com.torvitec.rainbow.smartcallcontrol.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.config.AppLog

class AlarmReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        AppLog.logInfo("AlarmReceiver", "onReceive")
    }
}
