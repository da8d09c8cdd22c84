/*
 * Reacts to device boot and app-update broadcasts by scheduling a one-shot StartSilentlyWorker
 * through WorkManager. onReceive picks a start delay from the intent action and passes it to
 * scheduleStartup, which packs the current time and a reason string into the work input, requires
 * a connected network and enqueues the request under one unique name. Any other action schedules
 * nothing, but every call still logs the app standby bucket.
 */
package com.torvitec.rainbow.smartcallcontrol.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import com.torvitec.rainbow.smartcallcontrol.StartSilentlyWorker
import app.config.AppLog
import app.config.AppStandbyBucketLogger
import java.time.Duration
import java.util.Date

class BootReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        AppLog.logInfo("BootReceiver", """onReceive intent:${intent?.action} elapsedRealtime:${AppLog.formatDuration(SystemClock.elapsedRealtime())}""")
        var delay = Duration.ZERO
        when (intent?.action) {
            Intent.ACTION_BOOT_COMPLETED -> {
                // After boot the start waits 60 seconds, on top of waiting for a network.
                delay = Duration.ofSeconds(60)
                scheduleStartup("BOOT_COMPLETED", delay)
            }
            Intent.ACTION_MY_PACKAGE_REPLACED -> {
                delay = Duration.ZERO
                scheduleStartup("PACKAGE_REPLACE", delay)
            }
        }
        AppStandbyBucketLogger.logAppStandbyBucket()
    }

    companion object {
        @JvmStatic
        fun scheduleStartup(reason: String, delay: Duration) {
            val inputData = workDataOf("Date" to Date().time, "REASON_START" to reason)
            val work = OneTimeWorkRequestBuilder<StartSilentlyWorker>().apply {
                setConstraints(Constraints.Builder().apply {
                    setRequiredNetworkType(NetworkType.CONNECTED)
                }.build())
                setInputData(inputData)
                setInitialDelay(delay)
            }.build()

            // With REPLACE, a second trigger, such as a package update during the boot delay,
            // cancels the pending request and its timer.
            WorkManager.getInstance(MyApplication.appContext).enqueueUniqueWork("SCC_Application", ExistingWorkPolicy.REPLACE, work)
        }
    }
}
