/*
 * A WorkManager job that starts or reconnects the connection service and passes on the start
 * reason and timestamp from its input data. When RainbowConnectionService is not running, the job
 * starts RainbowStartupService in the foreground. Otherwise it broadcasts BOT_RECONNECT within the
 * app package. Both paths send the same reason and Date extras, and the job always returns
 * success.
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

import app.chat.TimeUtil

import java.util.Date

class StartSilentlyWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): ListenableWorker.Result {
        // A missing or empty reason becomes "UNKNOWN".
        val reason = inputData.getString("REASON_START").takeIf { !it.isNullOrEmpty() } ?: "UNKNOWN"
        // A Date value that is absent or not a Long becomes 0. The delta is then the whole current
        // epoch time instead of, for example, 1500 ms for a request made 1.5 s earlier.
        val time = inputData.keyValueMap["Date"] as? Long ?: 0L
        val timeDelta = AppLog.formatDuration(Date().time - time)
        AppLog.logDebug("StartSilentlyWorker", "doWork reason to Start: $reason time:$time currentTime:${TimeUtil.currentTimeMillis()} timeDelta:$timeDelta")

        if (!RainbowConnectionService.serviceRunning) {
            AppLog.logDebug("StartSilentlyWorker", "doWork startService")
            if (MyApplication.instance?.startForegroundService(
                    Intent(MyApplication.instance, RainbowStartupService::class.java)
                        .putExtra("REASON_START", reason)
                        .putExtra("Date", time)
                ) == null) {
                AppLog.logWarn("StartSilentlyWorker", "startForegroundService failed")
            }
        } else {
            AppLog.logDebug("StartSilentlyWorker", "doWork reconnect")
            // The reason and time passed on here are the values after those defaults have been
            // applied.
            val updatetIntent = Intent("com.torvitec.rainbow.smartcallcontrol.services")
                .putExtra("REASON_START", reason)
                .putExtra("Date", time)
            updatetIntent.action = "BOT_RECONNECT"
            updatetIntent.setPackage("com.torvitec.rainbow.smartcallcontrol")
            // sendBroadcast returns Unit, so the warning fires only when MyApplication.instance is
            // null.
            if (MyApplication.instance?.sendBroadcast(updatetIntent) == null) {
                AppLog.logWarn("StartSilentlyWorker", "CONNECTION_RECONNECT failed")
            }
        }
        return ListenableWorker.Result.Success()
    }
}
