/*
 * Downloads the user's theme from the webhook service. The theme is applied only when the device
 * is already in one of the two Rainbow theme modes. In that case it stores the matching light or
 * dark mode and a primary colour taken from the theme's "--menu-background" UI element. That
 * colour is read from a hex or rgba(...) string and falls back to 0. If either stored value
 * differs from what was read before the writes, an "act_rainbow_new_theme_loaded" intent is
 * broadcast to the app itself.
 */
package app.manager

import android.content.Intent
import android.graphics.Color
import contact.RainbowTheme
import infrastructure.Infrastructure
import logging.Logger
import app.network.api.RetrofitBuilder
import infrastructure.PrefsStore
import java.util.regex.Pattern

internal class UserThemeFetcher(private val themeMgr: ThemeManager) {
    suspend fun fetch() {
        Logger.verbose("ThemeMgr", ">getUserTheme")
        val infra = Infrastructure.InstanceHolder.getInstance()
        val services = infra.platformServices
        val configStore = services.configStore
        val prefsStore = services.prefsStore
        // Returns without any request or log when no user id is stored.
        val userId = configStore.userId ?: return
        val res = RetrofitBuilder.webhookService.getUserThemes(userId)
        if (res.isSuccess) {
            val theme = res.value as RainbowTheme
            // Both values are read before any write, so the comparison at the end can detect a
            // change.
            val currentRainbowColor = configStore.getPrimaryColor()
            val currentRainbowTheme = prefsStore.getThemeMode()
            if (listOf(PrefsStore.ThemeMode.RAINBOW_THEME_LIGHT,
                                        PrefsStore.ThemeMode.RAINBOW_THEME_DARK).contains(currentRainbowTheme)) {
                val newDeviceTheme =
                    if (theme.type == "dark") PrefsStore.ThemeMode.RAINBOW_THEME_DARK else PrefsStore.ThemeMode.RAINBOW_THEME_LIGHT
                prefsStore.storage.putInt(newDeviceTheme.ordinal, "rainbow.parameters.user.device.theme")
                var currentColor = 0
                val currentRainbowDefaultTheme =
                    if (theme.isRainbowDefaultTheme || theme.UIElements.isNullOrEmpty()) null else theme
                if (currentRainbowDefaultTheme != null) {
                    var menuBackground: String? = null
                    val elements = currentRainbowDefaultTheme.UIElements
                    if (elements != null) {
                        // Takes the first element map that has the key and uses that map's first
                        // value, which is the menu colour only if that entry comes first in the
                        // map.
                        val first = elements.firstOrNull { o -> (o as Map<*, *>).keys.contains("--menu-background") } as Map<*, *>?
                        val value = first?.values?.first()
                        menuBackground = value as String?
                    }
                    if (menuBackground != null && menuBackground.isNotEmpty()) {
                        // A value such as "#1a2b3c" passes this pattern and is converted by
                        // Color.parseColor.
                        val pattern = Pattern.compile("^#([a-fA-F0-9]{6}|[a-fA-F0-9]{3})$")
                        val matcher = pattern.matcher(menuBackground)

                        if (matcher.matches()) {
                            currentColor = Color.parseColor(menuBackground)
                        } else if (menuBackground.startsWith("rgba", false)) {
                            // Example: "rgba(12, 34, 56, 0.5)" splits into 12, 34, 56 and 0.5. The
                            // alpha is dropped, and Color.rgb(12, 34, 56) gives an opaque colour.
                            val rgba =
                                menuBackground.substringAfter("(")
                                    .substringBefore(")")
                                    .split(",")
                                    .map { it.toFloat() }
                            currentColor = Color.rgb(rgba[0].toInt(),
                                                     rgba[1].toInt(),
                                                     rgba[2].toInt())
                        }
                    }
                }
                // Written even when no colour was derived, so a default theme sets the primary
                // colour to 0.
                configStore.storage.putInt(currentColor, "rainbow.customisation.color.primary")
                // Comparing against the values read before the writes means the broadcast goes out
                // only when the colour or the mode actually changed.
                if (configStore.getPrimaryColor() != currentRainbowColor || prefsStore.getThemeMode() != currentRainbowTheme) {
                    val themeChangedIntent = Intent("act_rainbow_new_theme_loaded")
                    Infrastructure.broadcastToSelf(themeChangedIntent)
                }
            }
        }
        if (res.error != null) {
            Logger.warn("ThemeMgr", ">getUserTheme Failure")
        }
    }
}
