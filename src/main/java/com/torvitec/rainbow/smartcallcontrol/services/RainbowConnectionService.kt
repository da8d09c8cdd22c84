/*
 * Keeps an Android foreground service holding a chat-server connection open during configured
 * working hours or a forced time window, and reacts to chat traffic and system events. onCreate
 * registers broadcast receivers, a network callback, a periodic WorkManager job and a
 * connection-state listener. onStartCommand attaches the chat listeners and calls
 * connectInWorkHours, which throttles calls, opens the sliding window and posts a ReconnectTask.
 * connectRBUser either reopens the websocket or runs signOut and signIn. After a successful
 * sign-in, a register message goes to the bot conversation; onConversationAdded records its id and
 * send time, and onDataChanged uses the delivery receipt to compute the client/server clock shift
 * and stamp the version into the user's last name. The fields alreadySignedIn, appState,
 * lastRegisterMessageId, slidingWindowActivated and the companion's callbackCount carry state
 * between these paths.
 */
package com.torvitec.rainbow.smartcallcontrol.services

import android.Manifest
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.telephony.TelephonyManager

import androidx.core.content.ContextCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.torvitec.rainbow.smartcallcontrol.DialogActivity
import com.torvitec.rainbow.smartcallcontrol.MainActivity
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import com.torvitec.rainbow.smartcallcontrol.PeriodicCheckConnectWorker

import app.zenrivik.ConnectionWindowResetTask
import app.zenrivik.DelayedRegisterTask
import app.zenrivik.DisconnectedNotifyTask
import app.zenrivik.EnableFlagTask
import app.zenrivik.IncomingImCommandTask
import app.zenrivik.ReconnectTask
import app.zenrivik.StaticInvokeTask
import app.zenrivik.SyncStateCheckTask
import app.zenrivik.ToastTask

import app.config.ActivationStatusText
import app.config.ConversationCache
import app.config.RemainingMonitorMessages
import app.config.WidgetUpdater
import app.config.TriState
import app.config.AppLog
import app.config.Preferences
import app.config.AppStandbyBucketLogger
import app.config.MyConfiguration
import app.config.AppManagedConfigurationManager
import app.config.MessageReadMarker

import infrastructure.ConnectionState
import infrastructure.ConnectionStateListener
import infrastructure.ConversationListener
import infrastructure.Infrastructure
import infrastructure.SocketManager

import app.chat.TimeUtil

import app.check.AppCheck
import logging.LogLevel
import app.model.BaseConversation
import notification.NotificationFactory
import app.observable.DataChangedListener
import logging.Logger
import androidx.glance.appwidget.GlanceAppWidgetManager
import app.zenrivik.refreshWidgets

import java.io.File
import java.net.URL
import java.time.DayOfWeek
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import javax.net.ssl.HttpsURLConnection

import kotlin.random.Random

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import app.manager.Conversation
import app.manager.Message
import app.manager.Message2

/**
 * Implements three listener roles: ConversationListener for new and changed chat messages,
 * DataChangedListener for delivery-state updates on the message lists it subscribes to, and
 * ConnectionStateListener for the connection manager's ready and not-ready transitions.
 */
class RainbowConnectionService : Service(), ConversationListener, DataChangedListener, ConnectionStateListener {

    /**
     * Ten seconds in milliseconds. connectInWorkHours and sendMessageRegister each declare a local
     * val with the same name (10 s and 5 s), and inside those methods the local value is the one
     * used.
     */
    val minCallIntervalMs = 10000L
    /**
     * Used only in helpText here, to tell users how many entries #HISTORY shows.
     */
    val historySize = 10
    /**
     * Bounds in seconds for the periodic check interval. onCreate picks
     * Random.nextLong(minLoopDelay, maxLoopDelay), so the result is from 240 to 359, because the
     * upper bound is exclusive.
     */
    val minLoopDelay = 240L
    val maxLoopDelay = 360L
    /**
     * Command tokens exchanged as plain chat text. The code in this class recognises a token with
     * startsWith, so any suffix after the token still matches.
     */
    val c2cCommand = "#C2C"
    val globalGroupC2cCommand = "#GGC2C"
    val c2cGroupCommand = "#C2CGG"
    val historyCommand = "#HISTORY"
    val stateCommand = "#STATE"
    val getLogCommand = "#GETLOG"
    val getLogsCommand = "#GETLOGS"
    val sendingLogCommand = "#SENDING LOG"
    val logSentCommand = "#LOG SENT"
    val preparingLogCommand = "#PREPARING LOG"
    val askRegisterCommand = "#ASKREGISTER"
    val reconnectCommand = "#RECONNECT"
    val checkConnectCommand = "#CHECKCONNECT"
    /**
     * Both register forms built by sendMessageRegister, "#REGISTER 2.6.00" and
     * "#REGISTER#USEENCRYPTION 2.6.00", start with this token, so one startsWith check in
     * onConversationAdded and onDataChanged covers both.
     */
    val registerCommand = "#REGISTER"
    val useEncryptionCommand = "#USEENCRYPTION"
    val askSharedCodeCommand = "#ASKSHAREDCODE"
    val sharedCodeCommand = "#SHAREDCODE"
    /**
     * Sent with a space and onValue or offValue appended, for example "#UPDATEAGENTPRESENCE ON",
     * by switchGlobalGroupReceiver.
     */
    val updatePresenceCommand = "#UPDATEAGENTPRESENCE"
    val onValue = "ON"
    val offValue = "OFF"
    val dateCommand = "#DATE"
    val timestampCommand = "#TIMESTAMP"
    val versionCommand = "#VERSION"
    val timeCommand = "#TIME"
    val helpCommand = "#HELP"
    val getC2cModeCommand = "#GETC2CMODE"
    val globalGroupCommand = "#GLOBALGROUP"
    val whoAmICommand = "#WHOAMI"
    val displayMessagesCommand = "#DISPLAYMESSAGES"
    val hiBotCommand = "#HIBOT"
    val showInfoCommand = "#SHOWINFO"
    val inTouchCommand = "#INTOUCH"
    val checkPermissionsCommand = "#CHECKPERMISSIONS"
    /**
     * Appended after the version string to form the last-name suffix, giving " #V2.6.00".
     * updateLastNameWithVersion also searches for this bare prefix to find and replace an older
     * stamped version.
     */
    val versionSuffix = " #V"
    /**
     * Help listing built by string templates, so renaming a command token above updates this text
     * automatically. The #HISTORY line also embeds historySize.
     */
    val helpText =
        "$c2cCommand <number> : call number (not available when encryption is activated)\n" +
            "$askRegisterCommand : reinitiates dialog and computes time shift between client and server\n" +
            "$reconnectCommand : restarts the connection process from start\n" +
            "$checkConnectCommand : check the connection according to work hours\n" +
            "$askSharedCodeCommand : ask for a shared code to help find the conversation of a user\n" +
            "$stateCommand : display connection state and encryption state\n" +
            "$checkPermissionsCommand : check status of battery and overlay permissions\n" +
            "$historyCommand : display last $historySize commands\n" +
            "$getLogCommand, $getLogsCommand : get client software log files\n" +
            "$dateCommand or $timeCommand : get client current time and client/server time shift\n" +
            "$versionCommand : get client current software version\n" +
            "$whoAmICommand : identifies bot or adminBot\n" +
            "$displayMessagesCommand : display messages in activity\n" +
            "$hiBotCommand : get random text answers\n" +
            "$showInfoCommand <message>|{\"message\":message[, \"id\":id][, \"duration\":duration][, \"button1\":button1][, \"button2\":button2]}: display info dialog window on phone\n" +
            "$inTouchCommand : activate the feature INTOUCH\n" +
            "$globalGroupCommand <number> : activate the feature GLOBALGROUP\n" +
            "$helpCommand : get list of commands\n"
    val botText = "You are BOT"
    val adminBotText = "You are ADMINBOT"
    val unknownUserText = "I don't know you"
    /**
     * Probe targets for isInternetAvailable in connectNetworkCallback. The first two probes are
     * only logged, and only the webAddress result decides whether a reconnect is attempted.
     */
    val pingAddress = "https://8.8.8.8"
    val googleAddress = "https://google.com"
    val webAddress = "https://web.openrainbow.com/"
    /**
     * Connect timeout in milliseconds that isInternetAvailable reads from the service instance and
     * applies to each HTTPS probe.
     */
    val timeoutMs = 5000

    /**
     * Id of the last #UPDATEAGENTPRESENCE message this client added, set in onConversationAdded.
     * onDataChanged clears it to empty once the server receipt arrives, so an empty value means no
     * presence acknowledgement is awaited.
     */
    var lastPresenceMessageId = ""
    /**
     * Id of the last register message added, set in onConversationAdded. onDataChanged clears it
     * after the receipt has been handled, so later data changes do not handle the same register
     * message twice.
     */
    var lastRegisterMessageId = ""

    val pendingMessages = ArrayList<Message>()

    // The last historySize commands with their outcome (#HISTORY)
    val messagesFromCmdHistory = ArrayList<String>()

    /**
     * Client clock reading taken when the register message enters the conversation. Together with
     * registerEndTime and the server timestamp, it gives the clock shift computed in
     * onDataChanged.
     */
    var registerStartTime = 0L
    @JvmField
    var registerEndTime = 0L
    /**
     * Server time minus the client-side midpoint of the register round trip, in milliseconds. A
     * positive value means the server clock is ahead.
     */
    var timeDeltaClientToServer = 0L

    /**
     * Chooses the path in connectRBUser: when true, only the websocket is reopened; when false, a
     * full signOut and signIn runs. signIn sets it true on success, and the reconnect,
     * sign-out/sign-in and restrictions receivers clear it to force the full path.
     */
    @JvmField
    var alreadySignedIn = false
    /**
     * Consecutive failed sign-ins other than the token-renew case. It is reset to zero on success
     * and only logged here.
     */
    var signinFailuresCount = 0
    /**
     * When true, sendMessageToConversation also shows each outgoing text through
     * MainActivity.displayMessage.
     */
    var mainActivityVisible = false

    /**
     * Time of the last register attempt that passed the 5-second throttle in sendMessageRegister.
     * It is updated even when the content check then skips the actual send.
     */
    var lastRegisterSentTime = 0L
    /**
     * Zero means no cache clean has happened in this service instance. Because now minus zero is
     * far over 24 hours, the first periodic check always cleans.
     */
    var lastCacheCleanTime = 0L
    /**
     * Set true by forced connectInWorkHours calls, which keeps the connection wanted outside
     * working hours. A ConnectionWindowResetTask is scheduled for the end of the window; no code
     * in this class sets the flag back to false.
     */
    @JvmField
    var slidingWindowActivated = false
    /**
     * Time of the last connectInWorkHours call that got past its 10-second throttle.
     */
    var lastConnectCallTime = 0L
    @JvmField
    var lastWorkCheckTime = 0L

    /**
     * Holds the last state passed to setConnectionState: "DISCONNECTED", "READY" or
     * "BAD_CREDENTIAL" in this class. It is assigned after the notification refresh, so during
     * that refresh it still holds the previous state, while ActivationStatusText.activationState
     * is already updated.
     */
    var appState = "DISCONNECTED"

    /**
     * Rate gate for #GETC2CMODE queries. setConnectionState clears it when it sends a query and
     * posts EnableFlagTask on c2cModeHandler 60 seconds later, so a flurry of READY transitions
     * produces one query per minute at most.
     */
    @JvmField
    var c2cModeAllowed = true
    val c2cModeHandler = Handler(Looper.getMainLooper())
    /**
     * Set in onCreate and used only to log how long after service start connectNetworkCallback
     * fired.
     */
    var serviceStartTime = 0L

    /**
     * Static connectivity and permission checks that other classes can call without a service
     * instance.
     */
    class ConnectionChecks {
        companion object {
            /**
             * True only when the connection manager reports ready and a stanza arrived less than 5
             * minutes (300,000 ms) ago. With no XMPP connection the timestamp falls back to 0, so
             * now minus 0 exceeds the limit and the result is false. Example: last stanza 200,000
             * ms ago gives true; 400,000 ms ago gives false.
             */
            fun isConnectedRecently(): Boolean {
                if (!Infrastructure.InstanceHolder.getInstance().connectionMgr.state.isReady) {
                    return false
                }
                val now = TimeUtil.currentTimeMillis()
                val lastStanzaReceived = Infrastructure.InstanceHolder.getInstance().xmppConnection?.connection?.lastStanzaReceived ?: 0L
                return (now - lastStanzaReceived) < 5 * 60 * 1000
            }

            /**
             * Reports whether READ_CALL_LOG is currently granted to the application context.
             */
            fun hasCallLogPermission(): Boolean {
                return ContextCompat.checkSelfPermission(
                    MyApplication.appContext,
                    Manifest.permission.READ_CALL_LOG
                ) == PackageManager.PERMISSION_GRANTED
            }
        }
    }

    /**
     * Created in onCreate. restrictionsReceiver calls it, and that receiver is registered after
     * this assignment, so it never sees the field uninitialised.
     */
    lateinit var configurationManager: AppManagedConfigurationManager
    /**
     * Assigned in onCreate and used in onDestroy to unregister networkCallback. It is lateinit, so
     * onDestroy depends on onCreate having run first.
     */
    lateinit var networkState: ConnectivityManager

    /**
     * Runs on the app-internal "PERIODICCHECK" broadcast. It logs battery level and uptime,
     * requests a non-forced connection check, and at most once per 24 hours wipes the cache
     * directory and notifies the chat manager for each configured conversation.
     */
    val periodicCheckReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Registering with a null receiver registers nothing; it only returns the sticky
            // ACTION_BATTERY_CHANGED intent, which holds the current battery values.
            val batteryIntent = context.registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            )
            val level = batteryIntent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = batteryIntent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            // Level scaled to a percentage, e.g. level 45 and scale 100 give 45.0 and then 45. If
            // the sticky intent is null, level is null and the whole chain yields null, which is
            // logged as "null%".
            val batteryPct = level?.times(100F)?.div(scale!!.toFloat())?.toInt()
            val elapsedTime = AppLog.formatDuration(SystemClock.elapsedRealtime())

            AppLog.logDebug("RainbowConnectionService", "periodicCheckReceiver battery:$batteryPct% elapsedRealtime:$elapsedTime call connectInWorkHours")
            // A non-forced call, so it is subject to the 10-second throttle and acts only inside
            // working hours or an open sliding window.
            connectInWorkHours()

            val now = TimeUtil.currentTimeMillis()
            val sinceLastClean = now - lastCacheCleanTime

            if (lastCacheCleanTime == 0L) {
                AppLog.logDebug("RainbowConnectionService", "checkCache")
            } else {
                AppLog.logDebug("RainbowConnectionService", "checkCache (last clean was ${sinceLastClean / (60 * 60 * 1000)} hours ago)")
            }

            // 24 * 60 * 60 * 1000 is 86,400,000 ms. Example: a clean at 08:00 means the next clean
            // happens at the first periodic check after 08:00 the next day.
            if (sinceLastClean > 24 * 60 * 60 * 1000) { // clean cache once a day
                AppLog.logDebug("RainbowConnectionService", "cleanCache")
                // deleteRecursively removes the cache directory's files and subfolders, and the
                // directory itself.
                File(applicationContext.cacheDir.path).deleteRecursively()
                lastCacheCleanTime = now

                // After the cache wipe, each non-empty configured id (appId, groupName, userId)
                // gets its conversation passed to notifyListenersOfError; empty ids are skipped so
                // no lookup is made for them.
                if (MyConfiguration.appId.isNotEmpty()) {
                    val conversation = ConversationCache.getConversation(MyConfiguration.appId)
                    Infrastructure.InstanceHolder.getInstance().chatMgr.notifyListenersOfError(conversation)
                }
                if (MyConfiguration.groupName.isNotEmpty()) {
                    val conversation = ConversationCache.getConversation(MyConfiguration.groupName)
                    Infrastructure.InstanceHolder.getInstance().chatMgr.notifyListenersOfError(conversation)
                }
                if (MyConfiguration.userId.isNotEmpty()) {
                    val conversation = ConversationCache.getConversation(MyConfiguration.userId)
                    Infrastructure.InstanceHolder.getInstance().chatMgr.notifyListenersOfError(conversation)
                }
            }
        }
    }

    /**
     * Clears alreadySignedIn before calling connectRBUser, so the call takes the full signOut and
     * signIn path rather than only reopening the websocket.
     */
    val signOutSignInReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            AppLog.logInfo("RainbowConnectionService", "signOutSignInBroadcastReceiver")
            alreadySignedIn = false
            connectRBUser()
        }
    }

    /**
     * Handles "BOT_RECONNECT". It first initialises the SDK if needed, then re-checks the flag
     * because initRainbow may not succeed. Phone-state triggers get a gentle check; every other
     * trigger forces a reconnect.
     */
    val reconnectReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            AppLog.logInfo("RainbowConnectionService", "reconnectBroadcastReceiver")
            AppLog.logDebug("RainbowConnectionService", "reconnectBroadcastReceiver alreadySignedIn = false")
            alreadySignedIn = false

            if (!MyApplication.rainbowInitialized) {
                MyApplication.instance?.initRainbow()
            }

            if (MyApplication.rainbowInitialized) {
                AppLog.logInfo(
                    "RainbowConnectionService",
                    "reconnectBroadcastReceiver BOT STATUS : " + appState
                        + " RainbowReady? : " + Infrastructure.InstanceHolder.getInstance().connectionMgr.state.isReady + " "
                )
                val reason = intent.getStringExtra("REASON_START")

                // For a phone-state trigger, nothing is done when both the stored activation state
                // and the connection manager say ready. Otherwise a non-forced check runs, and the
                // forced path below is skipped by the return.
                if (reason == "ACTION_PHONE_STATE_CHANGED") {
                    AppLog.logDebug(
                        "RainbowConnectionService",
                        "reconnectBroadcastReceiver ACTION_PHONE_STATE_CHANGED"
                    )

                    if (ActivationStatusText.activationState == "READY" && Infrastructure.InstanceHolder.getInstance().connectionMgr.state.isReady) {
                        return
                    } else {
                        AppLog.logDebug("RainbowConnectionService", "reconnectBroadcastReceiver call connectInWorkHours")
                        connectInWorkHours()
                        return
                    }
                }
                AppLog.logDebug("RainbowConnectionService", "reconnectBroadcastReceiver call connectInWorkHours forced reboot")
                // forced=true opens a new sliding window, and force=true makes ReconnectTask run
                // even if a stanza arrived recently.
                connectInWorkHours(true, true)
            } else {
                AppLog.logError("RainbowConnectionService", "reconnectBroadcastReceiver rainbow not initialized")
            }
        }
    }

    /**
     * Handles "SHAREDCODE" by generating and sending a four-letter code through shareRandomCode.
     */
    val sharedCodeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            AppLog.logDebug("RainbowConnectionService", "sharedCodeBroadcastReceiver")
            shareRandomCode()
        }
    }

    /**
     * Clears the stored last register text before sending, so the identical-content check in
     * sendMessageRegister cannot suppress this send. The 5-second throttle there still applies.
     */
    val forceRegisterReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            AppLog.logDebug("RainbowConnectionService", "forceSendMessageRegisterBroadcastReceiver")
            AppLog.logDebug("RainbowConnectionService", "forceSendMessageRegister")
            val conversation = ConversationCache.getConversation(MyConfiguration.botName)
            Preferences.clearLastRegister()
            sendMessageRegister(conversation)
        }
    }

    /**
     * Asks the hub for the opposite of the stored presence, e.g. stored false sends
     * "#UPDATEAGENTPRESENCE ON". The stored flag itself is flipped only later, when onDataChanged
     * sees the server receipt for this message.
     */
    val switchGlobalGroupReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val present = Preferences.lastGlobalGroupPresence
            AppLog.logDebug("RainbowConnectionService", "switchGlobalgroupBroadcastReceiver onReceive present for hub:" + !present)

            try {
                val conversation = ConversationCache.getConversation(MyConfiguration.userId)
                val presence = if (!present) onValue else offValue
                sendMessageToConversation(conversation, updatePresenceCommand + " " + presence)
            } catch (e: Exception) {
                AppLog.logWarn("RainbowConnectionService", "sendGlobalGroupPresence failed $e")
            }
        }
    }

    /**
     * Flips the INTOUCHRECORD boolean in the "SmartCallcontrolPreferences" file. apply() writes
     * asynchronously, and the notification and widgets are refreshed afterwards whether or not the
     * write threw.
     */
    val intouchRecordReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val record = !Preferences.getIntouchRecord()
            AppLog.logDebug("RainbowConnectionService", "switchIntouchRecordBroadcastReceiver onReceive record:$record")

            try {
                with(MyApplication.appContext.getSharedPreferences("SmartCallcontrolPreferences", Context.MODE_PRIVATE).edit()) {
                    putBoolean("INTOUCHRECORD", record)
                    apply()
                    AppLog.logInfo("Preferences", "setIntouchRecord $record")
                }
            } catch (e: Exception) {
                AppLog.logError("Preferences", "setIntouchRecord $e")
            }

            updateStateNotification()
        }
    }

    /**
     * Handles the system phone-state broadcast. It requests a non-forced connection check unless
     * both the stored activation state and the connection manager say ready. Any exception is
     * logged with the intent URI rather than propagated.
     */
    val telephonyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                AppLog.logInfo("RainbowConnectionService", "telephonyReceiver App Status:" + appState + " Rainbow isReady:" + Infrastructure.InstanceHolder.getInstance().connectionMgr.state.isReady + " intent " + intent.toUri(0))

                if (ActivationStatusText.activationState != "READY" || !Infrastructure.InstanceHolder.getInstance().connectionMgr.state.isReady) {
                    AppLog.logDebug("RainbowConnectionService", "telephonyReceiver call connectInWorkHours")
                    connectInWorkHours()
                }
                // Logs the standby bucket on every phone-state change, including when no reconnect
                // is needed.
                AppStandbyBucketLogger.logAppStandbyBucket()
            } catch (e: Exception) {
                AppLog.logError("RainbowConnectionService", "telephonyReceiver intent:" + intent.toUri(0) + " " + e)
            }
        }
    }

    /**
     * Handles managed-configuration changes. Only when updateValues reports changed values does it
     * drop the signed-in flag and force a full reconnect with a new sliding window.
     */
    val restrictionsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            AppLog.logInfo("RainbowConnectionService", "restrictionsReceiver")

            if (configurationManager.updateValues()) {
                AppLog.logDebug("RainbowConnectionService", "restrictionsReceiver onReceive (values changed)")
                AppLog.logDebug("RainbowConnectionService", "restrictionsReceiver onReceive alreadySignedIn = false")
                alreadySignedIn = false
                AppLog.logDebug("RainbowConnectionService", "restrictionsReceiver call connectInWorkHours forced")
                connectInWorkHours(true, true)
            } else {
                AppLog.logDebug("RainbowConnectionService", "restrictionsReceiver (values did not change)")
            }
        }
    }

    /**
     * Only logs network details each time a network with internet capability becomes available. It
     * is registered in onCreate and unregistered in onDestroy.
     */
    val networkCallback: ConnectivityManager.NetworkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                logNetworkState(this@RainbowConnectionService, network)
            }
    }

    /**
     * On ready, marks the service READY, flushes pending read markers and schedules a register
     * message. On not-ready, marks it DISCONNECTED and requests a non-forced reconnect, which the
     * 10-second throttle and work-hour rules may still ignore.
     */
    override fun onConnectionStateChanged(state: ConnectionState) {
        AppLog.logInfo("RainbowConnectionService", "onStateChanged new state:$state")
        if (state.isReady) {
            AppLog.logInfo("RainbowConnectionService", "onStateChanged is Ready")
            AppStandbyBucketLogger.logAppStandbyBucket()
            setConnectionState("READY")
            MessageReadMarker.flushPendingReads()
            postMessageRegister()
        } else {
            AppLog.logInfo("RainbowConnectionService", "onStateChanged is not Ready")
            AppStandbyBucketLogger.logAppStandbyBucket()
            setConnectionState("DISCONNECTED")
            AppLog.logDebug("RainbowConnectionService", "onStateChanged call connectInWorkHours")
            connectInWorkHours()
        }
    }

    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Each changed conversation is handled by an IncomingImCommandTask posted 500 ms later on the
     * main looper, so command parsing never runs inside the listener callback.
     */
    override fun onConversationChanged(conversation: Conversation, message: Message) {
        Handler(Looper.getMainLooper()).postDelayed(IncomingImCommandTask(this, conversation, message), 500L)
    }

    /**
     * Locked on the service so that two delivery updates cannot handle the same pending register
     * or presence id at the same time. The register receipt is checked first; when it matches, the
     * presence receipt is not looked at in the same call.
     */
    override fun onDataChanged() {
        synchronized(this) {
            AppLog.logInfo("RainbowConnectionService", "dataChangedForMessage lastRegisterMessageId:" + lastRegisterMessageId + " lastUpdatePresenceMessageId:" + lastPresenceMessageId)
            val registerConversation = ConversationCache.getConversation(MyConfiguration.botName)
            val registerMessage = registerConversation.getMessage(lastRegisterMessageId)
            val registerContent = registerMessage?.description()
            val presenceConversation = ConversationCache.getConversation(MyConfiguration.userId)
            val presenceMessage = presenceConversation.getMessage(lastPresenceMessageId)
            val presenceContent = presenceMessage?.description()

            val registerState = registerMessage?.deliveryState

            // Acts only when the message tracked as the last register has reached
            // SENT_CLIENT_RECEIVED and its text still starts with the register token.
            if (registerState == Message2.DeliveryState.SENT_CLIENT_RECEIVED &&
                registerContent != null && registerContent.startsWith(registerCommand)
            ) {
                if (lastRegisterMessageId != "") {
                    AppLog.logDebug(
                        "RainbowConnectionService",
                        "dataChangedForMessage $registerCommand deliveryState:${registerMessage.deliveryState} messageID:${registerMessage.id}"
                    )
                }

                AppLog.logInfo("RainbowConnectionService", "dataChangedForMessage $registerCommand acknowledged:${registerMessage.description()}")
                // Storing the acknowledged text makes sendMessageRegister skip later sends with
                // identical content. An unacknowledged register is never stored, so it will be
                // sent again.
                Preferences.setLastRegister(registerMessage.description() ?: "")
                registerEndTime = Date().time
                val serverTime = registerMessage.time?.time ?: 0L
                // Assumes the server stamp lies at the midpoint of the round trip. Example: start
                // 1,000, end 1,400, server 1,500 gives midpoint 1,200 and a delta of +300 ms.
                timeDeltaClientToServer = serverTime - (registerStartTime + registerEndTime) / 2

                AppLog.logInfo(
                    "RainbowConnectionService",
                    "dataChangedForMessage timeDeltaClientToServer:$timeDeltaClientToServer " +
                        "registerStartTime:$registerStartTime serverTime:$serverTime registerEndTime:$registerEndTime"
                )

                Handler(Looper.getMainLooper()).removeCallbacksAndMessages(null)
                lastRegisterMessageId = ""
                // The version stamp in the last name is updated only after the server has
                // acknowledged a register.
                updateLastNameWithVersion()
                // Returning here skips RemainingMonitorMessages.process, which runs only when
                // neither acknowledgement matched.
                return
            } else if (presenceMessage?.deliveryState == Message2.DeliveryState.SENT_CLIENT_RECEIVED &&
                presenceContent != null && presenceContent.startsWith(updatePresenceCommand)
            ) {
                AppLog.logInfo("RainbowConnectionService", "dataChangedForMessage $updatePresenceCommand SENT_CLIENT_RECEIVED $presenceContent")
                lastPresenceMessageId = ""
                // The stored presence flips only now, so a presence request that is never
                // acknowledged leaves the stored value and the notification unchanged.
                Preferences.setLastGlobalGroupPresence(!Preferences.lastGlobalGroupPresence)
                updateStateNotification()
                return
            }
        }
        RemainingMonitorMessages.process()
    }

    /**
     * Fires when a message is added to a watched conversation; outgoing register and presence
     * commands are recognised here by their prefix. Any other message triggers
     * RemainingMonitorMessages.process instead.
     */
    override fun onConversationAdded(conversation: Conversation, message: Message) {
        val content = message.description() ?: ""

        if (content.startsWith(registerCommand)) {
            AppLog.logDebug("RainbowConnectionService", "onImSent $registerCommand message:${AppLog.describeCharSum(content)} deliveryState:${message.deliveryState} lastRegisterMessageId:${AppLog.describeCharSum(message.id)}")
            // Remembered so onDataChanged can look up this exact message when its delivery state
            // changes.
            lastRegisterMessageId = message.id
            val registerSentTime = message.time?.time
            // Start of the round trip used for the clock-shift midpoint. It is taken from the
            // client clock, not from the message timestamp.
            registerStartTime = TimeUtil.currentTimeMillis()
        } else if (content.startsWith(globalGroupC2cCommand)) {
            AppLog.logDebug("RainbowConnectionService", "onImSent $globalGroupC2cCommand message:${AppLog.describeCharSum(content)} deliveryState:${message.deliveryState} lastGlobalGroupMessageId:${AppLog.describeCharSum(message.id)}")
            val lastGlobalGroupSentTime = message.time?.time
        } else if (content.startsWith(updatePresenceCommand)) {
            AppLog.logDebug("RainbowConnectionService", "onImSent $updatePresenceCommand message:${AppLog.describeCharSum(content)} deliveryState:${message.deliveryState} lastUpdatePresenceMessageId:${AppLog.describeCharSum(message.id)}")
            lastPresenceMessageId = message.id
        } else {
            AppLog.logDebug("RainbowConnectionService", "onImSent (unknown command) message:${AppLog.describeCharSum(content)} deliveryState:${message.deliveryState} messageId:${AppLog.describeCharSum(message.id)}")
            RemainingMonitorMessages.process()
        }
    }

    /**
     * Central entry point for connection decisions, synchronized on the service. A forced call
     * first opens or renews the sliding window. Then a 10-second throttle applies. Within the
     * window or working hours a ReconnectTask is posted; outside them a recent connection may have
     * its socket closed.
     */
    @Synchronized
    fun connectInWorkHours(forced: Boolean = false, force: Boolean = false) {
        // With no pubKey configured, neither the window nor the throttle timestamp is touched.
        if (MyConfiguration.pubKey.isEmpty()) {
            AppLog.logDebug("RainbowConnectionService", "connectInWorkHours configuration missing")
            return
        }

        // Both flags open the window; the window part runs before the throttle, so a forced call
        // within 10 seconds of another still restarts the window timer.
        if (forced || force) {
            slidingWindowHandler.removeCallbacksAndMessages(null)
            slidingWindowActivated = true

            var slidingDelayMin = 0L
            // A non-numeric value leaves slidingDelayMin at 0, which the range check below then
            // replaces with the default.
            try {
                slidingDelayMin = MyConfiguration.windowConnectDuration.toLong()
            } catch (e: Exception) {
            }

            // Accepted range is 1 to 1,439 minutes, i.e. under a day. Zero, negative or a full day
            // or more fall back to 120 minutes.
            if (slidingDelayMin <= 0L || slidingDelayMin >= 24L * 60L) {
                AppLog.logError("RainbowConnectionService", "connectInWorkHours bad value for connection min duration param : ${MyConfiguration.windowConnectDuration} -> using default value 120")
                slidingDelayMin = "120".toLong()
            }

            AppLog.logDebug("RainbowConnectionService", "connectInWorkHours sliding window activated")
            // Minutes to milliseconds, e.g. 120 × 60 × 1000 = 7,200,000 ms. Removing earlier
            // callbacks above means only the newest window's reset task stays pending.
            slidingWindowHandler.postDelayed(ConnectionWindowResetTask(this), slidingDelayMin * 60L * 1000L)
        }

        val now = Date().time
        val deltaTimeLastCall = now - lastConnectCallTime
        val minCallIntervalMs = 10 * 1000

        // Example: a second call 4,000 ms after the previous one is ignored; one after 12,000 ms
        // passes and becomes the new reference time.
        if (deltaTimeLastCall < minCallIntervalMs) {
            AppLog.logDebug("RainbowConnectionService", "connectInWorkHours ignored deltaTimeLastCall:${deltaTimeLastCall}ms")
            return
        }

        lastConnectCallTime = now

        // A DisconnectedNotifyTask is posted only when the link looks stale while appState still
        // claims something other than DISCONNECTED.
        if (!ConnectionChecks.isConnectedRecently() && appState != "DISCONNECTED") {
            Handler(Looper.getMainLooper()).postDelayed(DisconnectedNotifyTask(this), 1000L)
        }

        mainHandler.removeCallbacksAndMessages(null)

        AppLog.logDebug("RainbowConnectionService", "connectInWorkHours connected:${ConnectionChecks.isConnectedRecently()} forced:$slidingWindowActivated")

        // Example with the default window on a Tuesday at 10:00: isInWorkHours is true, so a
        // reconnect is posted if needed. On Saturday it is false unless the sliding window is
        // open.
        if (slidingWindowActivated || isInWorkHours()) {
            // force skips the freshness check, so a forced reconnect runs even on a live
            // connection.
            if (force || !ConnectionChecks.isConnectedRecently()) {
                AppLog.logInfo("RainbowConnectionService", "connectInWorkHours reconnectRBUser")
                Handler(Looper.getMainLooper()).postDelayed(ReconnectTask(this, force), 1000L)
            }
        } else {
            // Outside both the window and working hours, a live socket is handed to SocketManager
            // to close if the app is in the background; nothing is done if the link is already
            // stale.
            if (ConnectionChecks.isConnectedRecently()) {
                AppLog.logInfo("RainbowConnectionService", "connectInWorkHours close socket if in background")
                SocketManager.instance.closeSocketIfInBackground()
            }
        }
    }

    /**
     * Proceeds only when AppCheck reports no error text. A previously signed-in session just
     * reopens the XMPP websocket; otherwise the session is signed out and a new sign-in begins.
     * Exceptions are logged and not rethrown.
     */
    fun connectRBUser() {
        AppLog.logDebug("RainbowConnectionService", "connectRBUser alreadySignedIn:$alreadySignedIn")

        try {
            if (AppCheck.getError() == "") {
                if (alreadySignedIn) {
                    AppLog.logInfo("RainbowConnectionService", "connectRBUser forceOpenWebSocket")
                    Infrastructure.InstanceHolder.getInstance().xmppConnection?.forceOpenWebSocket()
                } else {
                    AppLog.logInfo("RainbowConnectionService", "connectRBUser signOut")
                    Infrastructure.InstanceHolder.getInstance().connectionMgr.signOut()
                    AppLog.logInfo("RainbowConnectionService", "connectRBUser signOut onSuccess")
                    // signOut replaces the SDK's root: listen to the new one's connection state
                    Infrastructure.InstanceHolder.getInstance().connectionMgr.listeners.add(this)
                    signIn()
                }
            }
        } catch (ex: Exception) {
            AppLog.logError("RainbowConnectionService", "connectRBUser $ex")
        }
    }

    /**
     * Keeps at most one connectNetworkCallback registration, counted in callbackCount. Registering
     * the same callback object twice makes registerNetworkCallback throw, so the up-path
     * unregisters first and the down-path registers only when none is counted.
     */
    fun connectRBUserWithCheckConnection() {
        AppLog.logInfo("RainbowConnectionService", "connectRBUserWithCheckConnection : Checking Internet Connectivity Rainbow Before Connect to Rainbow")
        val connMgr = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

        val builder = NetworkRequest.Builder()
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)

        val networkReq = builder.build()
        val networkCompat = connMgr.activeNetwork

        // The network counts as up only when an active network exists and its capabilities include
        // internet access.
        if (networkCompat != null && connMgr.getNetworkCapabilities(connMgr.activeNetwork)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true) {
            AppLog.logDebug("RainbowConnectionService", "connectRBUserWithCheckConnection : network is up -> check Rainbow connectivity")
            // Re-registering on a live network makes onAvailable fire again at once for the
            // current network, which starts the probe sequence.
            if (callbackCount > 0) {
                try {
                    connMgr.unregisterNetworkCallback(connectNetworkCallback)
                    callbackCount--
                } catch (ex: IllegalArgumentException) {
                    AppLog.logDebug("RainbowConnectionService", "connectRBUserWithCheckConnection : callBack not registered $ex")
                }
            }
            AppLog.logDebug("RainbowConnectionService", "connectRBUserWithCheckConnection : numberRegisterNetworkCallback:${++callbackCount}")
            connMgr.registerNetworkCallback(networkReq, connectNetworkCallback)
        } else {
            AppLog.logDebug("RainbowConnectionService", "connectRBUserWithCheckConnection : network is down -> register network state callBack")

            if (callbackCount > 0) {
                AppLog.logDebug("RainbowConnectionService", "connectRBUserWithCheckConnection : network state callBack already done -> no more callBack registered")
            } else {
                AppLog.logDebug("RainbowConnectionService", "connectRBUserWithCheckConnection : numberRegisterNetworkCallback:$callbackCount")
                callbackCount++
                connMgr.registerNetworkCallback(networkReq, connectNetworkCallback)
            }
        }
    }

    /**
     * Probes reachability each time an internet-capable network appears. Once the web address
     * answers with HTTP 200, it unregisters itself and calls connectRBUser. If probes fail it
     * stays registered to retry on the next network event, and if the link is already fresh it
     * simply unregisters.
     */
    val connectNetworkCallback: ConnectivityManager.NetworkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            try {
                AppLog.logInfo("RainbowConnectionService", "connectRBUserOnNetworkUp Trying to connect again. Time of start class " + (Date().time - serviceStartTime) + " : callbackAttached :" + callbackCount)

                val connMgr = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

                if (!ConnectionChecks.isConnectedRecently()) {
                    // These two probes are blocking HTTPS connects of up to timeoutMs each; their
                    // results only produce log lines.
                    isInternetAvailable(this@RainbowConnectionService, pingAddress)
                    isInternetAvailable(this@RainbowConnectionService, googleAddress)

                    AppLog.logDebug("RainbowConnectionService", "connectRBUserOnNetworkUp Checking Internet Connectivity Rainbow NOT Connected yet")

                    // Only a 200 response from the web address with no AppCheck error counts as
                    // reachable.
                    if (isInternetAvailable(this@RainbowConnectionService, webAddress)) {
                        AppLog.logDebug("RainbowConnectionService", "connectRBUserOnNetworkUp Checking Internet Connectivity DNS Available")
                        logNetworkState(this@RainbowConnectionService, network)
                        connMgr.unregisterNetworkCallback(this)
                        AppLog.logDebug("RainbowConnectionService", "connectRBUserOnNetworkUp numberRegisterNetworkCallback:" + --callbackCount)
                        connectRBUser()
                    } else {
                        AppLog.logDebug("RainbowConnectionService", "connectRBUserOnNetworkUp Checking Internet Connectivity NOK YET")
                        logNetworkState(this@RainbowConnectionService, network)

                        // Extra registrations are dropped, but the last one stays, so a later
                        // onAvailable retries the probes.
                        if (callbackCount > 1) {
                            connMgr.unregisterNetworkCallback(this)
                            AppLog.logDebug("RainbowConnectionService", "connectRBUserOnNetworkUp connectRBUserWithCheckConnection decreaseCallBack : " + --callbackCount)
                        }
                    }
                } else {
                    connMgr.unregisterNetworkCallback(this)
                    AppLog.logDebug("RainbowConnectionService", "connectRBUserOnNetworkUp numberRegisterNetworkCallback:" + --callbackCount)
                }
            } catch (ex: java.lang.IllegalStateException) {
                AppLog.logWarn("RainbowConnectionService", "connectRBUserOnNetworkUp Error Checking Internet $ex")
                AppLog.logDebug("RainbowConnectionService", "connectRBUserOnNetworkUp numberRegisterNetworkCallback:$callbackCount")
            }
        }
    }


    /**
     * Shared across service instances: serviceRunning and callbackCount live on the class, not on
     * one service object.
     */
    companion object {
        /**
         * Set true in onCreate and false at the end of onDestroy.
         */
        var serviceRunning = false
        /**
         * Number of live connectNetworkCallback registrations, normally 0 or 1, maintained by
         * connectRBUserWithCheckConnection and the callback itself.
         */
        var callbackCount = 0

        /**
         * Opens an HTTPS connection with a connect timeout and returns true only for HTTP 200
         * while AppCheck reports no error. Any exception, including a timeout or a non-HTTPS URL
         * failing the cast, yields false after a warning log.
         */
        fun isInternetAvailable(service: RainbowConnectionService, address: String): Boolean {
            val timeoutMs = service.timeoutMs
            AppLog.logDebug("RainbowConnectionService", "isInternetAvailable address:$address timeout:$timeoutMs")
            try {
                val url = URL(address)
                val urlConnect = url.openConnection() as HttpsURLConnection
                urlConnect.connectTimeout = timeoutMs
                urlConnect.connect()  // this will always result in an Exception if you dont have Internet
                if (AppCheck.getError() == "" && urlConnect.responseCode == 200) {
                    AppLog.logDebug("RainbowConnectionService", "isInternetAvailable address:$address [OK]")
                    urlConnect.disconnect()
                    return true
                }
            } catch (ex: Exception) {
                AppLog.logWarn("RainbowConnectionService", "isInternetAvailable address:$address [NOK] $ex")
            }
            return false
        }

        /**
         * Diagnostic only: logs legacy subtype and transport flags (cellular, VPN, Wi-Fi) for the
         * given network, for every known network and for the active one. The IllegalStateException
         * that the connectivity calls may raise is logged at debug level.
         */
        fun logNetworkState(context: RainbowConnectionService, network: Network) {
            try {
                val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val typeLegacy = connMgr.getNetworkInfo(network)?.subtype
                val typeLegacyName = connMgr.getNetworkInfo(network)?.subtypeName

                val CellularConnection = connMgr.getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                val VpnConnection = connMgr.getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                val WifiConnection = connMgr.getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)

                AppLog.logDebug("RainbowConnectionService", "logNetworkState Change in Internet Connectivity return CallBack: " + typeLegacy + "     " + typeLegacyName + " " + true + "   Cellular : " + CellularConnection + "  VPN : " + VpnConnection + " WIFI : " + WifiConnection)

                val networks = connMgr.allNetworks
                for (network in networks) {
                    val typeLegacyAllNetworks = connMgr.getNetworkInfo(network)?.subtype
                    val typeLegacyNameAllNetworks = connMgr.getNetworkInfo(network)?.subtypeName

                    val InternetConnectionAllNetworks = connMgr.getNetworkCapabilities(network)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    val CellularConnectionAllNetworks = connMgr.getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    val VpnConnectionAllNetworks = connMgr.getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    val WifiConnectionAllNetworks = connMgr.getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    AppLog.logDebug("RainbowConnectionService", "logNetworkState Change in Internet Connectivity : " + typeLegacyAllNetworks + "     " + typeLegacyNameAllNetworks + "  Internet : " + InternetConnectionAllNetworks + "   Cellular : " + CellularConnectionAllNetworks + "  VPN : " + VpnConnectionAllNetworks + " WIFI : " + WifiConnectionAllNetworks)
                }

                val typeLegacyActiveNetwork = connMgr.activeNetworkInfo?.subtype
                val typeLegacyNameActiveNetwork = connMgr.activeNetworkInfo?.subtypeName
                AppLog.logDebug("RainbowConnectionService", "logNetworkState activeNetworkInfo: " + typeLegacyActiveNetwork + "    " + typeLegacyNameActiveNetwork)
            } catch (ill: java.lang.IllegalStateException) {
                AppLog.logDebug("RainbowConnectionService", "logNetworkState $ill")
            }
        }

        /**
         * Compares zero-padded "HH:mm" strings, which order correctly as plain text. Example:
         * begin "07:30", end "20:00", now "12:15" gives true; "20:00" itself gives false because
         * the end is exclusive. The begin must be earlier than the end, so a window like "22:00
         * 06:00" never matches.
         */
        fun isInWorkHours(): Boolean {
            val date = LocalDateTime.now()
            val time = date.format(DateTimeFormatter.ofPattern("HH:mm"))

            // verifying that window connect time format is correct
            val windowConnectTime: String = MyConfiguration.windowConnectTime
            // Requires exactly "dd:dd dd:dd"; an empty value, any other shape, or a begin or end
            // at or past "24:00" falls back to the default window.
            val endRegex = Pattern.compile("""\d\d:\d\d \d\d:\d\d""") // matching format of time like "07:30 20:00" required in windowConnect configuration
            var beginTime = windowConnectTime.substringBefore(' ')
            var endTime = windowConnectTime.substringAfter(' ')
            if (windowConnectTime.isEmpty() || !endRegex.matcher(windowConnectTime).matches() || beginTime.compareTo("24:00") >= 0 || endTime.compareTo("24:00") >= 0) {
                AppLog.logError("RainbowConnectionService", "isInWorkHours bad value for param windowConnectTime(Pre) : $windowConnectTime -> using default value 07:30 20:00")
                beginTime = "07:30 20:00".substringBefore(' ')
                endTime = "07:30 20:00".substringAfter(' ')
            }

            val day = date.getDayOfWeek()
            var result = (beginTime.compareTo(time) <= 0 && time.compareTo(endTime) < 0)

            // Saturdays and Sundays are always outside working hours, whatever the time window
            // says.
            if (day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY) {
                result = false
            }
            AppLog.logDebug("RainbowConnectionService", "isInWorkHours day:$day time:$time beginTime:$beginTime endTime:$endTime result:$result")
            return result
        }

        /**
         * Starts DialogActivity from the application context with the message, optional id,
         * duration and button labels as string extras. NEW_TASK is required to start an activity
         * from a non-activity context, and CLEAR_TASK replaces any task already holding the
         * dialog.
         */
        fun showInfo(id: String?, message: String, duration: String?, button1: String?, button2: String?) {
            AppLog.logDebug("RainbowConnectionService", "showInfo")
            val context = MyApplication.appContext
            val intent = Intent(context, DialogActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra("message", message)
            intent.putExtra("duration", duration)
            intent.putExtra("button1", button1)
            intent.putExtra("button2", button2)
            intent.putExtra("id", id)
            ContextCompat.startActivity(MyApplication.appContext, intent, null)
        }
    }

    /**
     * Holds only the ConnectionWindowResetTask posts, so connectInWorkHours can cancel the pending
     * window reset with removeCallbacksAndMessages without touching other handlers.
     */
    val slidingWindowHandler = Handler(Looper.getMainLooper())

    /**
     * Returning null means the service can only be started, not bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Sets up logging, the foreground notification, all receivers, the connection-state listener,
     * the network callback and the periodic worker. connectInWorkHours is not called here;
     * onStartCommand does that.
     */
    override fun onCreate() {
        super.onCreate()

        Logger.initialize(this, LogLevel.TRACE)

        val elapsedTime = AppLog.formatDuration(SystemClock.elapsedRealtime())
        AppLog.logInfo("RainbowConnectionService", "onCreate elapsedRealtime:$elapsedTime")

        serviceRunning = true
        serviceStartTime = TimeUtil.currentTimeMillis()

        // Notification id 1024 is the same id updateStateNotification reposts, so refreshes
        // replace this foreground notification instead of adding new ones.
        startForeground(1024, NotificationFactory.createNotification(this))

        configurationManager = AppManagedConfigurationManager(this)

        // App-internal actions are registered as not exported, so only this app's own broadcasts
        // reach these receivers.
        ContextCompat.registerReceiver(
            this,
            reconnectReceiver,
            IntentFilter("BOT_RECONNECT"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            this,
            signOutSignInReceiver,
            IntentFilter("SIGNOUTSIGNIN"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            this,
            sharedCodeReceiver,
            IntentFilter("SHAREDCODE"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            this,
            forceRegisterReceiver,
            IntentFilter("FORCEREGISTER"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            this,
            periodicCheckReceiver,
            IntentFilter("PERIODICCHECK"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // System broadcasts are registered with an explicit export flag on API 34 and later; older
        // versions get 0, meaning no flags.
        registerReceiver(
            restrictionsReceiver,
            IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) Context.RECEIVER_EXPORTED else 0
        )
        registerReceiver(
            telephonyReceiver,
            IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) Context.RECEIVER_EXPORTED else 0
        )
        ContextCompat.registerReceiver(
            this,
            switchGlobalGroupReceiver,
            IntentFilter("SWITCH_GLOBALGROUP_PRESENCE"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            this,
            intouchRecordReceiver,
            IntentFilter("SWITCH_INTOUCH_RECORD"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // The connection-state listener is attached only if the SDK is already initialised;
        // otherwise it is added later by connectRBUser after signOut.
        try {
            if (MyApplication.rainbowInitialized) {
                Infrastructure.InstanceHolder.getInstance().connectionMgr.listeners.add(this)
            } else {
                AppLog.logError("RainbowConnectionService", "onCreate Rainbow not initialized")
            }
        } catch (ex: Exception) {
            AppLog.logError("RainbowConnectionService", "onCreate $ex")
        }

        networkState = this.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

        val builder = NetworkRequest.Builder()
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        val networkReq = builder.build()

        networkState.registerNetworkCallback(networkReq, networkCallback)

        // Example: 300 seconds logs as "5m0s".
        val delaySeconds = Random.nextLong(minLoopDelay, maxLoopDelay)
        AppLog.logDebug("RainbowConnectionService", "startPeriodicCheckConnectWork loop delay:${delaySeconds / 60}m${delaySeconds % 60}s")

        val periodicCheckRequest = PeriodicWorkRequest.Builder(PeriodicCheckConnectWorker::class.java, delaySeconds, TimeUnit.SECONDS)
            .addTag("SCC_PeriodicCheckConnect")
            .build()
        // Unique work under one name with the UPDATE policy: a restart of the service replaces the
        // schedule of the existing job rather than enqueueing a second one.
        WorkManager.getInstance(MyApplication.appContext)
            .enqueueUniquePeriodicWork("SCC_PeriodicCheckConnect", ExistingPeriodicWorkPolicy.UPDATE, periodicCheckRequest)

        // A SyncStateCheckTask is scheduled once, one minute after creation.
        Handler(Looper.getMainLooper()).postDelayed(SyncStateCheckTask(this), 60 * 1000L)

        AppStandbyBucketLogger.logAppStandbyBucket()
        MyApplication.instance?.phoneMonitor?.startPhoneStateListener()

        MyApplication.instance?.phoneMonitor?.startSimsStateListener()
    }

    /**
     * Reverses onCreate: the network callback, every receiver, the SDK listeners, the periodic job
     * and the phone-state listener. A recently live session is also signed out.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppLog.logDebug("RainbowConnectionService", "onDestroy")

        networkState.unregisterNetworkCallback(networkCallback)

        // Each unregister has its own try block, so a receiver that fails to unregister does not
        // stop the rest from being removed.
        try {
            unregisterReceiver(reconnectReceiver)
        } catch (ex: Exception) {
            AppLog.logWarn("RainbowConnectionService", "onDestroy $ex")
        }
        try {
            unregisterReceiver(signOutSignInReceiver)
        } catch (ex: Exception) {
            AppLog.logWarn("RainbowConnectionService", "onDestroy $ex")
        }
        try {
            unregisterReceiver(sharedCodeReceiver)
        } catch (ex: Exception) {
            AppLog.logWarn("RainbowConnectionService", "onDestroy $ex")
        }
        try {
            unregisterReceiver(forceRegisterReceiver)
        } catch (ex: Exception) {
            AppLog.logWarn("RainbowConnectionService", "onDestroy $ex")
        }
        try {
            unregisterReceiver(periodicCheckReceiver)
        } catch (ex: Exception) {
            AppLog.logWarn("RainbowConnectionService", "onDestroy $ex")
        }
        try {
            unregisterReceiver(restrictionsReceiver)
        } catch (ex: Exception) {
            AppLog.logWarn("RainbowConnectionService", "onDestroy $ex")
        }
        try {
            unregisterReceiver(telephonyReceiver)
        } catch (ex: Exception) {
            AppLog.logWarn("RainbowConnectionService", "onDestroy $ex")
        }
        try {
            unregisterReceiver(switchGlobalGroupReceiver)
        } catch (ex: Exception) {
            AppLog.logWarn("RainbowConnectionService", "onDestroy $ex")
        }
        try {
            unregisterReceiver(intouchRecordReceiver)
        } catch (ex: Exception) {
            AppLog.logWarn("RainbowConnectionService", "onDestroy $ex")
        }

        if (MyApplication.rainbowInitialized) {
            try {
                Infrastructure.InstanceHolder.getInstance().connectionMgr.listeners.remove(this)
            } catch (ex: Exception) {
                AppLog.logWarn("RainbowConnectionService", "onDestroy $ex")
            }

            AppLog.logDebug("RainbowConnectionService", "unregisterRainbowListeners")
            // Listeners were attached only when a pubKey is configured, so removal is gated the
            // same way.
            if (MyConfiguration.pubKey.isNotEmpty()) {
                Infrastructure.InstanceHolder.getInstance().chatMgr.listeners.remove(this)

                val bot1Id = MyConfiguration.appId
                val bot1 = ConversationCache.getConversation(bot1Id)
                bot1.messages?.removeListener(this)

                val bot2Id = MyConfiguration.groupName
                val bot2 = ConversationCache.getConversation(bot2Id)
                bot2.messages?.removeListener(this)

                val bot3Id = MyConfiguration.userId
                val bot3 = ConversationCache.getConversation(bot3Id)
                bot3.messages?.removeListener(this)
            }
            // Sign-out is sent only while the link is still fresh; a stale connection is left as
            // it is.
            if (ConnectionChecks.isConnectedRecently()) {
                Infrastructure.InstanceHolder.getInstance().connectionMgr.signOut()
            }
        }

        WorkManager.getInstance(MyApplication.appContext).cancelAllWorkByTag("SCC_PeriodicCheckConnect")

        MyApplication.instance?.phoneMonitor?.stopPhoneStateListener()

        serviceRunning = false
    }

    /**
     * Runs on every start request: it attaches chat listeners and opens a sliding window, but
     * reconnects only if the link is stale, because force is false. The return value is the
     * default start mode of Service.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLog.logInfo("RainbowConnectionService", "onStartCommand")
        AppLog.logDebug("RainbowConnectionService", "onStartCommand call connectInWorkHours forced")
        registerRainbowListeners()
        connectInWorkHours(true, false)

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        AppLog.logDebug("RainbowConnectionService", "onTaskRemoved")
        super.onTaskRemoved(rootIntent)
    }

    /**
     * Schedules DelayedRegisterTask after a random delay of 0 to 999 ms, which spreads out
     * register sends when several triggers fire together.
     */
    fun postMessageRegister() {

        val delaySeconds = Random.nextLong(0L, 1000L)

        AppLog.logInfo("RainbowConnectionService", "postMessageRegister delay:${delaySeconds / 60000L}" + " minutes")
        Handler(Looper.getMainLooper()).postDelayed(DelayedRegisterTask(this, 0), delaySeconds)
    }

    /**
     * Refreshes every display of the state: a REFRESH_DISPLAY broadcast limited to this package,
     * the foreground notification under id 1024, and the Glance widgets. runBlocking makes the
     * widget refresh finish on the calling thread before returning.
     */
    fun updateStateNotification() {
        val intent = Intent("REFRESH_DISPLAY")
        intent.setPackage("com.torvitec.rainbow.smartcallcontrol")
        MyApplication.appContext.sendBroadcast(intent)

        AppLog.logDebug("RainbowConnectionService", "updateStateNotification state:$appState")
        (
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            )
            .notify(1024, NotificationFactory.createNotification(this))

        val widgetManager = GlanceAppWidgetManager(MyApplication.appContext)
        val visibilityUpdateApplier = WidgetUpdater()

        runBlocking {
            widgetManager.refreshWidgets(visibilityUpdateApplier)
        }
    }

    /**
     * Subscribes this service to chat manager events and to the message lists of each non-empty
     * configured conversation, then calls notifyListenersOfError on each one. Nothing happens when
     * no pubKey is configured.
     */
    fun registerRainbowListeners() {
        AppLog.logDebug("RainbowConnectionService", "registerRainbowListeners")
        if (MyConfiguration.pubKey.isNotEmpty()) {
            Infrastructure.InstanceHolder.getInstance().chatMgr.listeners.add(this)

            if (MyConfiguration.appId.isNotEmpty()) {
                val bot1Id = MyConfiguration.appId
                val bot1 = ConversationCache.getConversation(bot1Id)
                bot1.messages.listeners.add(this)
                Infrastructure.InstanceHolder.getInstance().chatMgr.notifyListenersOfError(bot1)
            }
            if (MyConfiguration.groupName.isNotEmpty()) {
                val bot2Id = MyConfiguration.groupName
                val bot2 = ConversationCache.getConversation(bot2Id)
                bot2.messages.listeners.add(this)
                Infrastructure.InstanceHolder.getInstance().chatMgr.notifyListenersOfError(bot2)
            }
            if (MyConfiguration.userId.isNotEmpty()) {
                val bot3Id = MyConfiguration.userId
                val bot3 = ConversationCache.getConversation(bot3Id)
                bot3.messages.listeners.add(this)
                Infrastructure.InstanceHolder.getInstance().chatMgr.notifyListenersOfError(bot3)
            }
        }
    }

    /**
     * Synchronized and throttled to one attempt per 5 seconds. It deletes every earlier register
     * message in the conversation, builds the current register text and sends it only if it
     * differs from the last acknowledged one.
     */
    @Synchronized
    fun sendMessageRegister(conversation: Conversation) {
        val now = Date().time
        val deltaTimeLastCall = now - lastRegisterSentTime
        val minCallIntervalMs = 5 * 1000

        if (deltaTimeLastCall < minCallIntervalMs) {
            AppLog.logDebug("RainbowConnectionService", "sendMessageRegister ignored deltaTimeLastCall:${deltaTimeLastCall}ms")
            return
        }
        lastRegisterSentTime = now
        val messages: MutableList<Message> = conversation.messages.items

        // Every older message starting with the register token is deleted, so the conversation
        // holds at most the new register message.
        for (message: Message in messages) {
            val messageOldContent = message.description()
            if (messageOldContent != null && messageOldContent.startsWith(registerCommand)) {
                AppLog.logDebug("RainbowConnectionService", "sendMessageRegister delete previous register message:'$messageOldContent'")
                Infrastructure.InstanceHolder.getInstance().chatMgr.deleteMessage(conversation, message)
            }
        }
        val encryptionSuffix = if (MyConfiguration.secret1.isNotEmpty()) useEncryptionCommand else ""

        // With a non-empty secret1 this yields "#REGISTER#USEENCRYPTION 2.6.00"; otherwise
        // "#REGISTER 2.6.00".
        val messageContent = "$registerCommand$encryptionSuffix 2.6.00"

        AppLog.logInfo("RainbowConnectionService", "sendMessageRegister send $messageContent")

        // Preferences.lastRegister is written only when onDataChanged sees the server receipt, so
        // a register that was never acknowledged is sent again on the next call.
        if (Preferences.lastRegister != messageContent) {
            AppLog.logInfo("RainbowConnectionService", "sendMessageRegister sent last:'${Preferences.lastRegister}' new:$messageContent")
            sendMessageToConversation(conversation, messageContent)
        } else {
            AppLog.logInfo("RainbowConnectionService", "sendMessageRegister not sent, last register message was same")
        }
    }

    /**
     * Sends the text through the chat manager and, while MainActivity is visible, also shows it
     * there.
     */
    fun sendMessageToConversation(conversation: BaseConversation, messageContent: String) {
        val caller = Thread.currentThread().stackTrace[3]
        AppLog.logInfo("RainbowConnectionService", "sendMessageToConversation ${AppLog.describeCharSum(messageContent)}")
        Infrastructure.InstanceHolder.getInstance().chatMgr.sendMessage(conversation, messageContent)

        if (mainActivityVisible) {
            MainActivity.displayMessage(1, null, messageContent)
        }
    }

    /**
     * Updates the shared activation state. When it becomes READY on a global or intouch setup with
     * the global group active and no demo login, it also sends a rate-limited #GETC2CMODE query to
     * the user conversation. The notification and widgets are refreshed in every case.
     */
    fun setConnectionState(newState: String) {
        AppLog.logInfo("RainbowConnectionService", "setConnectionState " + newState)
        ActivationStatusText.activationState = newState

        AppLog.logDebug("RainbowConnectionService", "setConnectionState globalGroupActivated:${MyConfiguration.currentGlobalGroupState}")

        if (ActivationStatusText.activationState == "READY" && MyConfiguration.isGlobalOrIntouch && MyConfiguration.currentGlobalGroupState == TriState.TRUE && MyConfiguration.demoLogin.isEmpty()) {
            synchronized(this) {
                AppLog.logDebug("RainbowConnectionService", "getC2CMode")

                if (c2cModeAllowed) {
                    AppLog.logDebug("RainbowConnectionService", "getC2CMode allowed")
                    c2cModeAllowed = false
                    // Re-enables queries after 60,000 ms; until then further READY transitions
                    // skip the query.
                    c2cModeHandler.postDelayed( EnableFlagTask(this), 60 * 1000L)

                    // Marked unknown until a reply to the query updates it.
                    MyConfiguration.c2cMode = TriState.UNKNOWN

                    val cr1 = ConversationCache.getConversation(MyConfiguration.userId)
                    sendMessageToConversation(cr1, getC2cModeCommand)
                } else {
                    AppLog.logDebug("RainbowConnectionService", "getC2CMode not allowed")
                }
            }
        }
        updateStateNotification()
        appState = newState
    }

    /**
     * Validates that a login and password are configured, then signs in on a Main-dispatcher
     * coroutine. Success attaches listeners, schedules a register message and marks the session
     * signed in. The token-renew failure triggers a full reconnect; other failures leave the state
     * BAD_CREDENTIAL.
     */
    fun signIn() {
        // The state is set to DISCONNECTED before validation, so a missing login or password still
        // leaves the service shown as disconnected.
        setConnectionState("DISCONNECTED")

        AppLog.logInfo("RainbowConnectionService", "signin rbHost:${AppLog.describeCharSum(MyConfiguration.rbHost)} rbLogin:${AppLog.describeCharSum(MyConfiguration.getPref("PREF_RBLOGIN", ""))} rbPass:${AppLog.describeCharSum(MyConfiguration.rbPassWithTestKeys)}")

        if (MyConfiguration.getPref("PREF_RBLOGIN", "").isEmpty() || MyConfiguration.rbPassWithTestKeys.isEmpty()) {
            AppLog.logError("RainbowConnectionService", "signin login or pass missing")
            return
        }

        alreadySignedIn = false
        CoroutineScope(Dispatchers.Main).launch {
            val connectionMgr = Infrastructure.InstanceHolder.getInstance().connectionMgr
            val login = MyConfiguration.getPref("PREF_RBLOGIN", "")
            val password = MyConfiguration.rbPassWithTestKeys
            val host = MyConfiguration.rbHost
            // signIn suspends and returns a result object, so the checks below run only after the
            // attempt finishes.
            val result = connectionMgr.signIn(login, host, password)

            if (result.isSuccess) {
                signinFailuresCount = 0
                alreadySignedIn = true
                AppLog.logInfo("RainbowConnectionService", "signin onSuccess signinFailuresCount=0 alreadySignedIn = true")
                registerRainbowListeners()
                postMessageRegister()
                Handler(Looper.getMainLooper()).postDelayed(StaticInvokeTask(), 1000L)
                AppLog.logDebug("RainbowConnectionService", "signin onSuccess My Jid:" + AppLog.describeCharSum(Infrastructure.InstanceHolder.getInstance().userMgr.user.toString()))
                AppLog.logDebug("RainbowConnectionService", "signin onSuccess setNoStoreOnImSent(true)")
                // Turned on after every successful sign-in, before signInRequired is cleared.
                Infrastructure.InstanceHolder.getInstance().chatMgr.setNoStoreOnImSent(true)
                Infrastructure.InstanceHolder.getInstance().signInRequired = false
            }

            // The error is checked independently of isSuccess, so a result carrying both would run
            // both branches.
            val error = result.error
            if (error != null) {
                val code = error.code
                // The code logged as TOKEN_MAXIMUM_RENEW_REACHED leads to a full signOut and
                // signIn through connectRBUser. Any other code counts as a failure and sets
                // BAD_CREDENTIAL without retrying from here.
                if (code == 401250) {
                    AppLog.logInfo("RainbowConnectionService", "signin onFailure TOKEN_MAXIMUM_RENEW_REACHED")
                    setConnectionState("DISCONNECTED")
                    AppLog.logDebug("RainbowConnectionService", "signin onFailure alreadySignedIn = false")
                    alreadySignedIn = false
                    connectRBUser()
                } else {
                    AppLog.logInfo("RainbowConnectionService", "signin onFailure $code")
                    AppLog.logDebug("RainbowConnectionService", "signin onFailure signinFailuresCount=" + ++signinFailuresCount)
                    setConnectionState("BAD_CREDENTIAL")
                }
            }
        }
    }

    /**
     * Places a phone call only when CALL_PHONE is granted and AppCheck reports no error. If no
     * activity resolves the intent this is only logged; startActivity is still tried and its
     * exceptions are logged as warnings.
     */
    fun startCall(number: String) {
        AppLog.logDebug("RainbowConnectionService", "startCall number:" + AppLog.describeCharSum(number))
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED && AppCheck.getError() == "") {
            val intent = Intent(Intent.ACTION_CALL)
            intent.data = Uri.parse("tel:$number")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (intent.resolveActivity(packageManager) == null) {
                AppLog.logError("RainbowConnectionService", "startCall unable to send call intent")
            } else {
                AppLog.logDebug("RainbowConnectionService", "startCall resolveActivity succeeded")
            }
            try {
                startActivity(intent)
            } catch (ex: Exception) {
                AppLog.logWarn("RainbowConnectionService", "startCall could not send intent for call")
            }
            return
        }
        AppLog.logError("RainbowConnectionService", "startCall CALL_PHONE permission denied")
    }

    /**
     * Stamps the version into the user's last name. Examples: "Agent" becomes "Agent #V2.6.00";
     * "Agent #V2.5.00" is cut at " #V" and becomes "Agent #V2.6.00"; "Agent #V2.6.00" is left
     * unchanged. The update runs asynchronously on a Main-dispatcher coroutine, and its outcome is
     * only logged.
     */
    fun updateLastNameWithVersion() {
        val versionSuffix = this.versionSuffix + "2.6.00"

        val userContact = Infrastructure.InstanceHolder.getInstance().userMgr.user
        var lastName = userContact.lastName ?: ""

        AppLog.logInfo(
            "RainbowConnectionService",
            "updateLastNameWithVersion versionSuffix:$versionSuffix lastName:${AppLog.describeCharSum(lastName)}"
        )

        if (lastName.indexOf(versionSuffix) >= 0) {
            AppLog.logDebug("RainbowConnectionService", "updateLastNameWithVersion same version, do not update lastName")
            return
        }

        // Finds the first " #V"; everything after it is discarded and replaced with the current
        // suffix.
        val posVersionSuffix = lastName.indexOf(this.versionSuffix)
        val lastNameWithVersion = if (posVersionSuffix < 0) {
            val newLastName = "$lastName$versionSuffix"
            AppLog.logDebug("RainbowConnectionService", "updateLastNameWithVersion version not stored yet, add it : ${AppLog.describeCharSum(newLastName)}")
            newLastName
        } else {
            val newLastName = lastName.substring(0, posVersionSuffix) + versionSuffix
            AppLog.logDebug("RainbowConnectionService", "updateLastNameWithVersion version already stored, update it : ${AppLog.describeCharSum(newLastName)}")
            newLastName
        }

        CoroutineScope(Dispatchers.Main).launch {
            val result = Infrastructure.InstanceHolder.getInstance().userMgr.updateLastName(lastNameWithVersion)
            if (result.isSuccess) {
                AppLog.logInfo(
                    "RainbowConnectionService",
                    "updateLastNameWithVersion succeeded to update lastname with version, lastName:" + AppLog.describeCharSum(Infrastructure.InstanceHolder.getInstance().userMgr.user.lastName)
                )
            }
            if (result.error != null) {
                AppLog.logWarn(
                    "RainbowConnectionService",
                    "updateLastNameWithVersion failed to update lastname with version, lastName:" + AppLog.describeCharSum(Infrastructure.InstanceHolder.getInstance().userMgr.user.lastName)
                )
            }
        }
    } // END updateLastNameWithVersion

    /**
     * Builds four letters from A to T inclusive, which gives 20^4 = 160,000 possible codes, e.g.
     * "BEAD". It sends "#SHAREDCODE BEAD" to the appId conversation and shows the code in a toast.
     * Any failure shows a failure toast instead.
     */
    fun shareRandomCode() {
        AppLog.logDebug("RainbowConnectionService", "shareRandomCode")
        val randomCode: String
        try {
            val randomChars = (1..4).map { (Random.nextInt('A'.code, 'T'.code + 1).toChar()) }
            randomCode = randomChars.joinToString("""""")

            val conversation = ConversationCache.getConversation(MyConfiguration.appId)
            sendMessageToConversation(conversation, "$sharedCodeCommand $randomCode")
            showToast(randomCode)
            AppLog.logInfo("RainbowConnectionService", "shareRandomCode sent randomCode:$randomCode")
        } catch (ex: Exception) {
            showToast("share code failed")
        }
    } // END shareRandomCode

    /**
     * Posts a ToastTask to the main looper, so it can be called from any thread.
     */
    fun showToast(text: String) {
        val handler = Handler(Looper.getMainLooper())
        handler.post(ToastTask(this, text))
    } // END showToast
}
