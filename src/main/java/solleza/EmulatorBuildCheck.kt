package solleza

import android.os.Build
import app.config.AppLog
import java.util.Locale

/**
 * Checks every relevant [Build] identity string at once — fingerprint,
 * device, model, brand, product, manufacturer, hardware — concatenated
 * together and lowercased, then searched for any of the emulator names
 * listed in [RootIndicators.emulatorBuildNames].
 */
object EmulatorBuildCheck {
    fun checkEmulatorBuild(): String {
        var result = ""
        var matchedEmulator = ""
        try {
            // Fields are joined with no separator, so a name can match across two adjacent fields.
            // Locale.ROOT keeps the lowercasing independent of the device language.
            val buildString = "${Build.FINGERPRINT}${Build.DEVICE}${Build.MODEL}${Build.BRAND}${Build.PRODUCT}${Build.MANUFACTURER}${Build.HARDWARE}".lowercase(
                Locale.ROOT
            )
            // The loop does not stop at the first match. matchedEmulator ends up holding the last
            // name in the list that matched.
            for (emulatorBuild in RootIndicators.emulatorBuildNames) {
                if (buildString.contains(emulatorBuild)) {
                    result = "4"
                    matchedEmulator = emulatorBuild
                }
            }
        } catch (ignored: Throwable) {
        }
        if (result != "") AppLog.logDebug("Check", "$result $matchedEmulator")
        return result
    }
}
