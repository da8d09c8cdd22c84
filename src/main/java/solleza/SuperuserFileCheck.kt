package solleza

import app.config.AppLog
import java.io.File

/**
 * Checks for a superuser apk or su binary on the device via well-known
 * filesystem paths.
 *
 * Distributed as a singleton. The first call runs the check; subsequent
 * calls reuse the cached result instead of re-scanning the filesystem.
 */
class SuperuserFileCheck private constructor() {
    /**
     * The lock keeps two threads from both seeing checked == false and scanning at the same time.
     */
    @Synchronized
    fun checkSuperuserFiles(): String {
        // The cached result is returned even if the first scan stopped early because of an
        // exception.
        if (checked) return result
        // The flag is set before scanning, so a scan that throws partway is never retried.
        checked = true
        try {
            for (path in RootIndicators.suBinaryPaths) {
                if (File(path).exists()) {
                    AppLog.logDebug("Check", "$result $path")
                    result = "2"
                }
            }
        } catch (e: Exception) {
            AppLog.logWarn("Check", "Checking Superuser.apk $e")
        }
        return result
    }

    /**
     * The state lives in the companion object, so it is shared across the whole process rather
     * than held by the instance.
     */
    companion object {
        @JvmStatic
        val instance = SuperuserFileCheck()

        var checked = false
        var result = ""
    }
}
