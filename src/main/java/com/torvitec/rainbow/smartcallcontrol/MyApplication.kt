/*
 * Runs once when the process starts and sets up logging, managed configuration, a notification
 * channel, the Rainbow SDK connection and an hourly alarm, in that order. initRainbow starts the
 * SDK only when the root report is empty and an app id is configured. It records success in a
 * companion flag, so later calls return without starting again. The companion also exposes the
 * application instance and context to code that has no Context of its own, which is why onCreate
 * sets both first.
 */
package com.torvitec.rainbow.smartcallcontrol

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock

import com.torvitec.rainbow.smartcallcontrol.receivers.AlarmReceiver

import app.config.ActivationStatusText
import app.config.AppLog
import app.config.AppManagedConfigurationManager
import app.config.MyConfiguration
import solleza.RootReport
import logging.Logger
import infrastructure.Infrastructure.InstanceHolder
import infrastructure.Push
import infrastructure.ServiceContainer

import logging.LogLevel

import java.util.Calendar

class MyApplication : Application() {

    /**
     * Created in onCreate just before initRainbow runs.
     */
    var component: AppComponent? = null

    /**
     * Built on first access using appContext, so it must not be read before onCreate has set
     * appContext.
     */
    val phoneMonitor by lazy { PhoneMonitor(appContext) }

    companion object {
        @JvmField
        var instance: MyApplication? = null
        /**
         * Only initRainbow sets this, and only after every start step has succeeded.
         */
        var rainbowInitialized = false
            private set

        lateinit var appContext: Context
    }

    fun initRainbow(): Boolean {
        AppLog.logInfo("MyApplication", "initRainbow")
        // Any non-empty report skips the start entirely, and the method just returns the current
        // flag.
        if (RootReport.buildReport() == "") {
            try {
                if (MyConfiguration.appId != "") {
                    AppLog.logInfo("MyApplication", "initRainbow calling initialize")
                    // Prevents a second start when initRainbow is called again after it has
                    // already succeeded.
                    if (!rainbowInitialized) {
                        val instance = InstanceHolder.getInstance()
                        instance.start(
                            this@MyApplication,
                            MyConfiguration.appId,
                            MyConfiguration.appSecret
                        )
                        Push.activate(this@MyApplication)
                        AppLog.logDebug("MyApplication", "initRainbow setNoStoreOnImSent(true)")
                        instance.chatMgr.setNoStoreOnImSent(true)

                        instance.isEnabled = false

                        val container: ServiceContainer = instance.platformServices
                        container.configStore.storage.putBoolean("rainbow.parameters.allow.all.log", false)

                        // If any step above throws, the flag stays false, so the next call repeats
                        // the whole start sequence.
                        rainbowInitialized = true
                        AppLog.logDebug("MyApplication", "initRainbow initialize RainbowSdk appId:${AppLog.describeCharSum(MyConfiguration.appId)} appSecret:${AppLog.describeCharSum(MyConfiguration.appSecret)}")
                    } else {
                        AppLog.logDebug("MyApplication", "initRainbow already initialized")
                    }
                } else {
                    AppLog.logDebug("MyApplication", "initRainbow appId is empty")
                    // This status is set only for the empty app id case; other failures just log.
                    ActivationStatusText.activationState = "MISSING_CREDENTIAL"
                }
            } catch (e: Exception) {
                // Exceptions are logged and swallowed, so callers learn of failure only through
                // the returned flag.
                AppLog.logWarn("MyApplication", "initRainbow $e")
            }
        }
        return rainbowInitialized
    }

    override fun onCreate() {
        super.onCreate()

        // Set before anything else, because later steps in this method and other classes read
        // instance and appContext.
        instance = this

        appContext = getApplicationContext()

        Logger.initialize(this, LogLevel.TRACE)

        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val androidVersion = Build.VERSION.RELEASE
        val elapsedRealTime = AppLog.formatDuration(SystemClock.elapsedRealtime())
        AppLog.logInfo("MyApplication", "onCreate com.torvitec.rainbow.smartcallcontrol version 2600 2.6.00 release model:$manufacturer/$model/Android $androidVersion elapsedRealtime:$elapsedRealTime")

        (AppManagedConfigurationManager(this)).updateValues()

        // instance was assigned above, so the name is read from this application's resources.
        val name = instance?.getString(R.string.app_name).orEmpty()
        val mChannel = NotificationChannel("SmartCallControl", name, NotificationManager.IMPORTANCE_LOW)
        mChannel.setDescription("")
        mChannel.setShowBadge(false)
        mChannel.enableVibration(false)
        val mNotificationManager =
            instance?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.createNotificationChannel(mChannel)
        AppLog.logDebug("SmartCallControlNotification", "createNotificationChannel")

        component = AppComponent(appContext)
        initRainbow()

        AppLog.logInfo("MyApplication", "startAlarm")
        val alarmIntent = Intent(this, AlarmReceiver::class.java)
        // Request code 0 with the same intent gives an equal PendingIntent on each process start,
        // so the alarm below replaces the earlier one instead of adding another.
        val pendingIntent =
            PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE)

        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The calendar starts at the current time and is moved to 00:00:10 today, which is already
        // in the past unless the app starts within ten seconds after midnight.
        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 10
        alarmManager.canScheduleExactAlarms()
        // The alarm repeats every INTERVAL_HOUR, and with inexact repeating the system may shift
        // each delivery.
        alarmManager.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            calendar.timeInMillis,
            AlarmManager.INTERVAL_HOUR,
            pendingIntent
        )
    }
}
