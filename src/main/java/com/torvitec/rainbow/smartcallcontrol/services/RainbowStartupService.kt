/*
 * Briefly enters the foreground only to launch RainbowConnectionService, then removes its
 * notification and stops itself, all within onCreate. The service cannot be bound.
 */
package com.torvitec.rainbow.smartcallcontrol.services

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.ServiceCompat
import app.config.AppLog
import notification.NotificationFactory

class RainbowStartupService : Service() {
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        AppLog.logInfo("RainbowStartupService", "onCreate")
        val notif = NotificationFactory.createNotification(this)
        // The remote-messaging foreground type is passed only from API 34 on; older versions get
        // 0, meaning no explicit type.
        val serviceTypesFlag = if (Build.VERSION.SDK_INT >= 34) ServiceInfo.FOREGROUND_SERVICE_TYPE_REMOTE_MESSAGING else 0
        ServiceCompat.startForeground(this, 635241, notif, serviceTypesFlag)
        startService(Intent(this, RainbowConnectionService::class.java))
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopForeground(STOP_FOREGROUND_REMOVE)
    }
}
