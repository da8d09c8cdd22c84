/*
 * Performs app-wide effects of IM commands through shared preferences and broadcasts kept inside
 * the package.
 */
package com.torvitec.rainbow.smartcallcontrol

import android.content.Context
import android.content.Intent
import app.config.AppLog

/**
 * Application-wide actions that the IM commands trigger outside the connection service.
 */
class AppComponent(private val context: Context) {

    /**
     * #INTOUCH: turns the InTouch record on and lets the screens, the notification and the widgets show it.
     */
    fun activateInTouch() {
        AppLog.logInfo("AppComponent", "activateInTouch")
        context.getSharedPreferences("SmartCallcontrolPreferences", Context.MODE_PRIVATE).edit()
            .putBoolean("INTOUCHRECORD", true).apply()
        // apply updates the in-memory preferences at once, so receivers of REFRESH_DISPLAY, such
        // as MainActivity, read the new value; setPackage keeps the broadcast inside the app.
        context.sendBroadcast(Intent("REFRESH_DISPLAY").setPackage(context.packageName))
    }
}
