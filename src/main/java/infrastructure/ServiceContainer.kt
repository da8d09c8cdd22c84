/*
 * Builds the app-wide services from one PreferenceStore: config and prefs stores, the logger at
 * its stored level, the phone helper and a partial wake lock. The ResourceProvider getters return
 * these instances, so every caller shares the same objects.
 */
package infrastructure

import android.content.Context
import android.os.PowerManager
import logging.LogLevel
import app.call.control.ConfigStore
import app.lifecycle.GsmPhone
import app.lifecycle.ResourceHandle
import app.lifecycle.ResourceProvider
import app.prefs.PreferenceStore
import app.phone.GsmPhoneImpl
import java.util.Locale
import logging.Logger

class ServiceContainer(context: Context) : ResourceProvider {
    val configStore: ConfigStore
    val prefsStore: PrefsStore
    val contextHelper: GsmPhoneImpl
    val wakeLock: PowerManager.WakeLock
    val wakeLockController: ResourceHandle

    init {
        val store = PreferenceStore(context)
        configStore = ConfigStore(store)
        prefsStore = PrefsStore(store)
        val prefKeyRainbowLogLevel = "rainbow.parameters.logs.level"
        // Absent preference falls back to DEBUG.
        val levelName = store.getString(prefKeyRainbowLogLevel, LogLevel.DEBUG.name)
        // A stored "warn" is uppercased to WARN, then persisted and used as INFO. An unknown name
        // makes valueOf throw, which yields DEBUG.
        val level = try {
            var parsed = LogLevel.valueOf(levelName.uppercase(Locale.getDefault()))
            // A stored WARN or ERROR level is lowered to INFO
            if (parsed == LogLevel.WARN || parsed == LogLevel.ERROR) {
                store.putString(prefKeyRainbowLogLevel, LogLevel.INFO.name)
                parsed = LogLevel.INFO
            }
            parsed
        } catch (ignored: Exception) {
            LogLevel.DEBUG
        }
        // The logger is set up before the phone helper and wake lock are created.
        Logger.initialize(context, level)
        contextHelper = GsmPhoneImpl(context)
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "rainbow:rainbowLock"
        )
        // The isHeld guards in the handle keep the reference count at most one, so repeated
        // acquire calls need only one release, and releasing an unheld lock is skipped.
        wakeLock.setReferenceCounted(true)
        wakeLockController = object : ResourceHandle {
            override fun acquire() {
                if (!wakeLock.isHeld) {
                    wakeLock.acquire()
                }
            }

            override fun release() {
                if (wakeLock.isHeld) {
                    wakeLock.release()
                }
            }
        }
    }

    override val handle: ResourceHandle
        get() = wakeLockController

    override val capabilities: GsmPhone
        get() = contextHelper

    override val settings: ConfigStore
        get() = configStore
}
