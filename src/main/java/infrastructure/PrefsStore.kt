/*
 * Reads two display settings from PreferenceStore under fixed keys, each with a default for when
 * the key is absent.
 */
package infrastructure

import app.prefs.PreferenceStore

/** The user's display preferences. */
class PrefsStore(val storage: PreferenceStore) {
    enum class ThemeMode { RAINBOW_THEME_LIGHT, RAINBOW_THEME_DARK }

    /**
     * The stored int indexes ThemeMode.entries: 1 gives RAINBOW_THEME_DARK, while 0, an absent key
     * or any other index, such as 5 or -1, falls back to RAINBOW_THEME_LIGHT.
     */
    fun getThemeMode(): ThemeMode =
        ThemeMode.entries.getOrElse(storage.getInt("rainbow.parameters.user.device.theme", 0)) { ThemeMode.RAINBOW_THEME_LIGHT }

    /** "0" shows names first name first, "1" last name first. */
    fun getNameOrder(): String = storage.getString("rainbow.parameters.user.name.order", "0")
}
