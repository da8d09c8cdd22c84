/*
 * Persists the last registration string and the last global-group presence in the private
 * "SmartCallcontrolPreferences" file, storing a seconds-since-epoch stamp beside each write.
 * Setters are synchronized on the object and use apply(), so later reads see the values at once
 * while the disk write happens asynchronously. Getters substitute defaults and log what they read.
 */
package app.config

import com.torvitec.rainbow.smartcallcontrol.MyApplication
import com.torvitec.rainbow.smartcallcontrol.R
import java.util.Date

object Preferences {
    private val keys = sortedSetOf<String>()

    @Synchronized
    fun setLastRegister(lastRegisterString: String) {
        AppLog.logInfo("Preferences", "setLastRegister " + lastRegisterString)
        // Integer division drops the milliseconds, so 1,700,000,000,999 ms becomes 1,700,000,000
        // s.
        val secondsSinceEpoch = Date().time / 1000
        val sharedPreferences = MyApplication.appContext
            .getSharedPreferences("SmartCallcontrolPreferences", 0)
        val editor = sharedPreferences.edit()
        editor.putString("LASTREGISTER", lastRegisterString)
        editor.putLong("LASTREGISTERTIMESECONDS", secondsSinceEpoch)
        editor.apply()
    }

    val lastRegister: String
        // defaults to ""
        get() {
            val res = MyApplication.appContext
                .getSharedPreferences("SmartCallcontrolPreferences", 0)
                .getString("LASTREGISTER", null) ?: ""
            AppLog.logInfo("Preferences", "getLastRegisterString " + res)
            return res
        }

    @get:Synchronized
    val lastGlobalGroupPresence: Boolean
        // defaults to false
        get() {
            var res = false
            try {
                res = MyApplication.appContext
                    .getSharedPreferences("SmartCallcontrolPreferences", 0)
                    .getBoolean("LASTGLOBALGROUPPRESENCE", false)
            } catch (e: Exception) {
                // A read failure is logged, and the getter then reports false.
                AppLog.logError("Preferences", "getLastGlobalGroupPresence " + e)
            }
            AppLog.logInfo("Preferences", "getLastGlobalGroupPresence " + res)
            return res
        }

    @Synchronized
    fun setLastGlobalGroupPresence(value: Boolean) {
        AppLog.logInfo("Preferences", "setLastGlobalGroupPresence " + value)
        val secondsSinceEpoch = Date().time / 1000
        val sharedPreferences = MyApplication.appContext
            .getSharedPreferences("SmartCallcontrolPreferences", 0)
        val editor = sharedPreferences.edit()
        editor.putBoolean("LASTGLOBALGROUPPRESENCE", value)
        editor.putLong("LASTGLOBALGROUPPRESENCESECONDS", secondsSinceEpoch)
        editor.apply()
    }

    /**
     * Presence maps to the localized "available" or "away" string, or to "" when no application
     * instance exists.
     */
    fun getPresenceText(): String {
        val value = lastGlobalGroupPresence
        if (value) {
            val context = MyApplication.instance
            if (context != null) {
                val s = context.getString(R.string.available)
                if (s != null) return s
            }
        } else {
            val context = MyApplication.instance
            if (context != null) {
                val s = context.getString(R.string.away)
                if (s != null) return s
            }
        }
        return ""
    }

    @Synchronized
    fun clearLastRegister() {
        AppLog.logInfo("Preferences", "clearLastRegister")
        val sharedPreferences = MyApplication.appContext
            .getSharedPreferences("SmartCallcontrolPreferences", 0)
        val editor = sharedPreferences.edit()
        // The keys are overwritten with "" and 0 rather than removed, so lastRegister reads ""
        // either way.
        editor.putString("LASTREGISTER", "")
        editor.putLong("LASTREGISTERTIMESECONDS", 0L)
        editor.apply()
    }

    fun getIntouchRecord(): Boolean {
        var res = false
        try {
            res = MyApplication.appContext
                .getSharedPreferences("SmartCallcontrolPreferences", 0)
                .getBoolean("INTOUCHRECORD", true)
        } catch (e: Exception) {
            AppLog.logError("Preferences", "getIntouchRecord " + e)
        }
        AppLog.logInfo("Preferences", "getIntouchRecord " + res)
        return res
    }
}
