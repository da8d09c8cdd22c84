/*
 * A WorkManager job that checks whether the connection service is running. If
 * RainbowConnectionService reports that it is not, the job starts RainbowStartupService in the
 * foreground. Otherwise it broadcasts a PERIODICCHECK action limited to the app's own package. The
 * job returns success in every case, so failures are only logged.
 */
package com.torvitec.rainbow.smartcallcontrol

import android.content.Context
import android.content.Intent

import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.torvitec.rainbow.smartcallcontrol.services.RainbowConnectionService
import com.torvitec.rainbow.smartcallcontrol.services.RainbowStartupService

import app.config.AppLog

import java.util.Date

class PeriodicCheckConnectWorker(context: Context, workerParams: WorkerParameters):
    Worker(context, workerParams){
    override fun doWork(): ListenableWorker.Result {
        AppLog.logDebug("PeriodicCheckConnectWorker", "doWork")
        if (!RainbowConnectionService.serviceRunning) {
            AppLog.logDebug("PeriodicCheckConnectWorker", "doWork startService")
            val componentName = MyApplication.instance?.startForegroundService(
                Intent(MyApplication.instance, RainbowStartupService::class.java)
                    .putExtra("REASON_START", "REASON_START")
                    .putExtra("Date", Date().getTime())
            )
            // A null result comes either from a missing application instance or from
            // startForegroundService itself returning null.
            if (componentName == null) {
                AppLog.logWarn("PeriodicCheckConnectWorker", "startForegroundService failed")
            }
        } else {
            // The action set below replaces the one given to the constructor, and setPackage keeps
            // the broadcast inside this app.
            val updatetIntent = Intent("com.torvitec.rainbow.smartcallcontrol.services")
            updatetIntent.action = "PERIODICCHECK"
            updatetIntent.setPackage("com.torvitec.rainbow.smartcallcontrol")
            // sendBroadcast returns Unit, so this is null only when MyApplication.instance is
            // null.
            if (MyApplication.instance?.sendBroadcast(updatetIntent) == null) {
                AppLog.logWarn("PeriodicCheckConnectWorker", "CONNECTION_PERIODICCHECK failed")
            }
        }
        return ListenableWorker.Result.Success()
    }
}
