/*
 * Runs the app's single status screen, plus the static hooks that other components use to reach
 * it. onCreate binds the views into MainScreenViews, gives each control its listener, requests
 * missing runtime permissions, and schedules the service start if the service is not running.
 * onResume registers a receiver for three in-app broadcasts and redraws the screen, and onPause
 * undoes both. Static state shared across threads, namely the ten-line message log and a weak
 * reference to the resumed instance, lets displayMessage append a line from any thread and redraw
 * only a visible screen.
 */
package com.torvitec.rainbow.smartcallcontrol

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.view.View
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import app.config.ActivationStatusText
import app.config.AppLog
import app.config.AppManagedConfigurationManager
import app.config.InternetAvailabilityCheck
import app.config.MyConfiguration
import app.config.Preferences
import app.config.RemainingMonitorMessages
import app.config.TriState
import app.ui.MainScreenViews
import app.ui.callbacks.ActivationStatusRunnable
import app.ui.callbacks.BatteryOptimizationClickListener
import app.ui.callbacks.BatteryOptimizationResultHandler
import app.ui.callbacks.CacheSizeRunnable
import app.ui.callbacks.ClearCacheClickListener
import app.ui.callbacks.ForceRegisterClickListener
import app.ui.callbacks.GlobalGroupTouchListener
import app.ui.callbacks.HmacKeyRegistrar
import app.ui.callbacks.InputTextWatcher
import app.ui.callbacks.InsetsPaddingListener
import app.ui.callbacks.IntouchTouchListener
import app.ui.callbacks.MainActivityClickListener
import app.ui.callbacks.OverlayPermissionClickListener
import app.ui.callbacks.ReadCallLogClickListener
import app.ui.callbacks.ResetLongClickListener
import app.ui.callbacks.ResetUiOrReleaseRendererRunnable
import app.ui.callbacks.SendLogsClickListener
import app.ui.callbacks.ShareCodeClickListener
import app.ui.callbacks.ShowStatusClickListener
import app.ui.callbacks.StatusLongClickListener
import app.ui.callbacks.TitleToggleListener
import app.ui.callbacks.ViewOrDataNetworkRunnable
import com.torvitec.rainbow.smartcallcontrol.receivers.BootReceiver
import com.torvitec.rainbow.smartcallcontrol.services.RainbowConnectionService
import java.lang.ref.WeakReference
import java.time.Duration

/**
 * The status and settings screen: the connection state, the presence and InTouch switches, the permissions, the
 * actions sent to the service, the managed configuration and the last commands exchanged.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate, and reading it earlier throws, so the receiver and the listeners that
     * use it may only run after onCreate.
     */
    lateinit var mainActivityBinding: MainScreenViews

    /**
     * Bound to the main looper, so everything posted on it runs on the UI thread; scheduleRefresh
     * uses it for the options timer.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    // hides the help row again (ShowStatusClickListener)
    @JvmField
    val stateListener: Runnable = ViewOrDataNetworkRunnable(this, 0)

    // hides and clears the advanced options after a minute without use
    private val optionsReset: Runnable = ResetUiOrReleaseRendererRunnable(this, 0)

    /**
     * The launchers are registered in field initializers because AndroidX allows
     * registerForActivityResult only before the activity reaches STARTED; registering later
     * throws.
     */
    @JvmField
    val settingsLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), BatteryOptimizationResultHandler())

    @JvmField
    val permissionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), HmacKeyRegistrar())

    /**
     * Handles the three actions registered in onResume, running on the main thread so it can touch
     * the views directly. The remaining-messages count is read while holding the list's lock, and
     * a missing value extra shows as 0.
     */
    private val displayReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "REFRESH_DISPLAY" -> refreshDisplay()
                "scc_display_remaining_monitor_messages" -> mainActivityBinding.progressText.text =
                    getString(R.string.remaining_messages, synchronized(RemainingMonitorMessages.remainingMessages) { RemainingMonitorMessages.remainingMessages.size })
                "scc_display_internet_availability" -> mainActivityBinding.countText.text =
                    getString(R.string.internet_availability, intent.getIntExtra("value", 0))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLog.logDebug(TAG, "onCreate")
        setContentView(R.layout.activity_main)
        // The non-null assertion makes a layout without the root view fail here rather than later
        // in the insets listener.
        val root = findViewById<RelativeLayout>(R.id.root)!!
        mainActivityBinding = MainScreenViews(
            root, findViewById(R.id.count_button), findViewById(R.id.count_text), findViewById(R.id.progress_bar),
            findViewById(R.id.progress_text), findViewById(R.id.pinned_button), findViewById(R.id.delete_button),
            findViewById(R.id.public_button), findViewById(R.id.private_button), findViewById(R.id.actions),
            findViewById(R.id.toggle_switch), findViewById(R.id.toggle_text), findViewById(R.id.summary),
            findViewById(R.id.message_text), findViewById(R.id.header), findViewById(R.id.status_text),
            findViewById(R.id.help_row), findViewById(R.id.footer), findViewById(R.id.bottom), findViewById(R.id.content),
            findViewById(R.id.details_text), findViewById(R.id.create_button), findViewById(R.id.details),
            findViewById(R.id.submit_button), findViewById(R.id.other), findViewById(R.id.options_row),
            findViewById(R.id.input_field), findViewById(R.id.send_button), findViewById(R.id.enable_switch),
            findViewById(R.id.advanced_switch), findViewById(R.id.hint_text), findViewById(R.id.author_text),
            findViewById(R.id.switch_row), findViewById(R.id.other_switch), findViewById(R.id.link_text),
            findViewById(R.id.version_text), findViewById(R.id.settings_row)
        )
        val binding = mainActivityBinding
        ViewCompat.setOnApplyWindowInsetsListener(root, InsetsPaddingListener())

        binding.enableSwitch.setOnClickListener(ShowStatusClickListener(this))
        binding.countButton.setOnClickListener(OverlayPermissionClickListener(this))
        binding.createButton.setOnClickListener(BatteryOptimizationClickListener(this))
        binding.privateButton.setOnClickListener(ReadCallLogClickListener(this))
        binding.pinnedButton.setOnClickListener(ForceRegisterClickListener(this))
        binding.publicButton.setOnClickListener(ShareCodeClickListener(this))
        binding.deleteButton.setOnClickListener(ClearCacheClickListener(this))
        binding.sendButton.setOnClickListener(SendLogsClickListener(this))
        binding.toggleSwitch.setOnTouchListener(GlobalGroupTouchListener(this))
        binding.otherSwitch.setOnTouchListener(IntouchTouchListener(this))
        binding.messageText.setOnLongClickListener(StatusLongClickListener(this))
        binding.versionText.setOnLongClickListener(ResetLongClickListener(this))
        binding.optionsRow.setOnClickListener(MainActivityClickListener(this))
        binding.inputField.addTextChangedListener(InputTextWatcher(this))
        // The stored state is set before the listener is attached, so showing it does not fire
        // TitleToggleListener.
        binding.advancedSwitch.isChecked = MyConfiguration.initialized
        binding.advancedSwitch.setOnCheckedChangeListener(TitleToggleListener(this))
        binding.submitButton.setOnClickListener { reconnectUser() }
        // The check runs on a new thread, which keeps it off the main thread.
        binding.countText.setOnClickListener { Thread { InternetAvailabilityCheck().invoke() }.start() }

        // Only permissions not yet granted are requested, under request code 1; on API 33 and
        // above this includes notifications.
        val missing = runtimePermissions().filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isNotEmpty()) {
            requestPermissions(missing.toTypedArray(), 1)
        }
        // Schedules the startup with no delay when the service is not already running.
        if (!RainbowConnectionService.serviceRunning) {
            BootReceiver.scheduleStartup("MAIN_ACTIVITY", Duration.ZERO)
        }
    }

    override fun onResume() {
        super.onResume()
        // Published only while the activity is resumed, so displayMessage redraws only a visible
        // screen.
        current = WeakReference(this)
        val filter = IntentFilter("REFRESH_DISPLAY")
        filter.addAction("scc_display_remaining_monitor_messages")
        filter.addAction("scc_display_internet_availability")
        // The receiver is not exported, so only broadcasts sent from within the app reach it; it
        // is registered before the redraw below.
        ContextCompat.registerReceiver(this, displayReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        // Re-reads the managed configuration each time the screen comes back, then redraws
        // everything.
        displayMdmParams()
        refreshDisplay()
    }

    override fun onPause() {
        super.onPause()
        // Each onPause must match exactly one registration made in onResume, because unregistering
        // a receiver that is not registered throws IllegalArgumentException.
        current = null
        unregisterReceiver(displayReceiver)
    }

    /**
     * Shows the connection state, the switches that apply and their values, the cache size and the last commands.
     */
    fun refreshDisplay() {
        val binding = mainActivityBinding
        setTitle(if (MyConfiguration.initialized) R.string.app_name_pre else R.string.app_name)
        // Runs the status runnable inline, before the READY check below.
        ActivationStatusRunnable(this, 0).run()
        // Any state other than exactly "READY" keeps the progress bar visible and the global-group
        // row hidden.
        val ready = ActivationStatusText.activationState == "READY"
        binding.progressBar.visibility = if (ready) View.GONE else View.VISIBLE
        // The row shows only when the app is ready and currentGlobalGroupState is TriState.TRUE;
        // any other value hides it.
        binding.switchRow.visibility =
            if (ready && MyConfiguration.currentGlobalGroupState == TriState.TRUE) View.VISIBLE else View.GONE
        binding.toggleSwitch.isChecked = Preferences.lastGlobalGroupPresence
        binding.toggleText.text = getString(R.string.global_group_presence) + ": " + Preferences.getPresenceText()
        binding.other.visibility = if (MyConfiguration.isGlobalOrIntouch) View.VISIBLE else View.GONE
        binding.otherSwitch.isChecked = Preferences.getIntouchRecord()
        CacheSizeRunnable(this).run()
        // Joined oldest first under the same lock that displayMessage takes, so a concurrent
        // append cannot break the iteration.
        binding.linkText.text = synchronized(messages) { messages.joinToString("\n") }
    }

    /**
     * Reads the managed configuration again (the "Pre" keys in pre-production mode) and shows it.
     */
    fun displayMdmParams() {
        // Called first, so the text below is built only after updateValues has run.
        AppManagedConfigurationManager(this).updateValues()
        // The encryption line reads off only when pubKey is empty and on otherwise; the key itself
        // is never shown.
        mainActivityBinding.detailsText.text =
            "host: ${MyConfiguration.rbHost}\n" +
                "bot: ${MyConfiguration.botName}\n" +
                "admin bot: ${MyConfiguration.adminBotName}\n" +
                "bot list: ${MyConfiguration.botNameList}\n" +
                "window: ${MyConfiguration.windowConnectTime} (${MyConfiguration.windowConnectDuration} min)\n" +
                "encryption: ${if (MyConfiguration.pubKey.isEmpty()) "off" else "on"}"
    }

    /**
     * Restarts the advanced options' one-minute timer.
     */
    fun scheduleRefresh() {
        // Removing before posting keeps a single pending reset; calls at 0 s and 30 s make it run
        // at 90 s, not 60 s.
        mainHandler.removeCallbacks(optionsReset)
        mainHandler.postDelayed(optionsReset, 60_000L)
    }

    /**
     * Shows the advanced options (PIN, pre-production switch); they hide again after a minute without use.
     */
    fun resetState() {
        // Each call shows the row and restarts the 60-second timer, so repeated use keeps it open.
        mainActivityBinding.optionsRow.visibility = View.VISIBLE
        scheduleRefresh()
    }

    /**
     * Has the service sign out and sign in again.
     */
    fun reconnectUser() {
        AppLog.logDebug(TAG, "reconnectUser")
        // Limited to this package, so only the app's own receivers get the request.
        sendBroadcast(Intent("SIGNOUTSIGNIN").setPackage(packageName))
    }

    companion object {
        private const val TAG = "MainActivity"

        const val sentinelCode = 0

        /**
         * Held weakly, so the companion never keeps a finished activity alive.
         */
        private var current: WeakReference<MainActivity>? = null

        // the last commands received (kind 2) and messages sent (kind 1), shown while the screen is visible
        private val messages = ArrayDeque<String>()

        private fun runtimePermissions(): List<String> {
            // CALL_PHONE and READ_PHONE_STATE are always required; POST_NOTIFICATIONS is added
            // only on API 33 and above, where it is a runtime permission.
            val permissions = mutableListOf(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
            if (Build.VERSION.SDK_INT >= 33) permissions.add(Manifest.permission.POST_NOTIFICATIONS)
            return permissions
        }

        @JvmStatic
        fun displayMessage(kind: Int, received: String?, sent: String?) {
            // Any thread may call this. The lock guards the deque shared with refreshDisplay, and
            // the cap drops the oldest entry, so an eleventh line removes the first.
            synchronized(messages) {
                // Kind 2 prints the received text after "<- ", and every other kind prints the
                // sent text after "-> "; a null text prints as null.
                messages.addLast(if (kind == 2) "<- $received" else "-> $sent")
                if (messages.size > 10) messages.removeFirst()
            }
            // The redraw is posted to the main looper and reaches only a resumed activity; while
            // the screen is paused, the line is just stored and shows on the next onResume.
            Handler(Looper.getMainLooper()).post { current?.get()?.refreshDisplay() }
        }

        /**
         * Calls can be placed and the state followed: phone permissions granted and no battery optimization.
         */
        @JvmStatic
        fun hasRequiredPermissions(): Boolean {
            // Uses the application context, so it works without a screen.
            val context = MyApplication.appContext
            // True only when every runtime permission is granted and the app is exempt from
            // battery optimization.
            return runtimePermissions().all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED } &&
                isBatteryOptimizationIgnored()
        }

        fun isBatteryOptimizationIgnored(): Boolean {
            val context = MyApplication.appContext
            // Asks PowerManager whether this package is exempt from battery optimization.
            return (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(context.packageName)
        }
    }
}
