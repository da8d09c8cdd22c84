/*
 * Probes each listed directory for a busybox file and returns the code "6" if any exists. Any
 * exception is logged and ends the scan.
 */
package solleza

import app.config.AppLog
import java.io.File

/**
 * Looks for a root tool (busybox) in the directories where root tools are commonly placed
 * ([RootIndicators.rootDirectories]). Reports "6" on a hit, an empty string otherwise.
 */
object RootToolCheck {
    fun checkRootTools(): String {
        var result = ""
        try {
            // Every directory is checked even after a hit, so each path where the file is found is
            // logged, and the result stays "6".
            for (directory in RootIndicators.rootDirectories) {
                if (File(directory, "busybox").exists()) {
                    AppLog.logDebug("Check", "6 $directory")
                    result = "6"
                }
            }
        } catch (e: Exception) {
            // An exception from a probe skips the remaining directories but keeps a "6" already
            // found.
            AppLog.logWarn("Check", "Checking root tools $e")
        }
        return result
    }
}
