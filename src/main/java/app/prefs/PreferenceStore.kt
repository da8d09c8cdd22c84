/*
 * Reads and writes single values in the SharedPreferences held by the provider for the given
 * context. Each put opens an editor, sets one key and calls apply, which updates the in-memory
 * values at once and writes them to disk in the background.
 */
package app.prefs

import android.content.Context
import storage.SharedPreferencesProvider

class PreferenceStore(val context: Context) {
    val preferenceStore = SharedPreferencesProvider.getInstance(context)
    /**
     * The elvis satisfies the nullable platform return type: a stored key yields its value, and a
     * missing key yields the default.
     */
    fun getString(key: String?, defaultValue: String): String = preferenceStore.sharedPreferences.getString(key, defaultValue) ?: defaultValue
    fun getStringOrNull(key: String?): String? = preferenceStore.sharedPreferences.getString(key, null)
    fun getBoolean(key: String?, defaultValue: Boolean): Boolean = preferenceStore.sharedPreferences.getBoolean(key, defaultValue)
    fun getInt(key: String?, defaultValue: Int): Int = preferenceStore.sharedPreferences.getInt(key, defaultValue)
    /**
     * Takes the value before the key, as putLong does, while putString and putBoolean take the key
     * first.
     */
    fun putInt(value: Int, key: String?) {
        val editor = preferenceStore.sharedPreferences.edit()
        editor.putInt(key, value)
        editor.apply()
    }
    fun putLong(value: Long, key: String?) {
        val editor = preferenceStore.sharedPreferences.edit()
        editor.putLong(key, value)
        editor.apply()
    }
    fun putString(key: String?, value: String?) {
        val editor = preferenceStore.sharedPreferences.edit()
        editor.putString(key, value)
        editor.apply()
    }
    fun putBoolean(key: String?, value: Boolean) {
        val editor = preferenceStore.sharedPreferences.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }
}
