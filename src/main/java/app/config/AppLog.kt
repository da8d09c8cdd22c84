/*
 * Routes every log line through Logger under the fixed tag "SCC2600", falling back to logcat at
 * the same level when Logger throws. It also offers helpers that hide sensitive text
 * (character-code sums, masked digits) and that turn millisecond durations into readable text.
 * createLogZip gives the files in the app's internal files directory to LogZipper, which writes
 * them into a timestamped zip in the app's external Downloads directory.
 */
package app.config

import android.os.Environment
import android.util.Log
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import logging.Logger
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.zip.ZipOutputStream

object AppLog {
    /**
     * Every log method wraps its text this way; for example, formatLog("Net", "up") gives "Net:
     * up".
     */
    fun formatLog(tag: String, message: String): String {
        val result = tag + ": " + message
        return result
    }

    @JvmStatic
    fun logDebug(tag: String, msg: String) {
        try {
            // Every line gets the fixed tag "SCC2600", and LogZipper's second entry keeps only
            // file lines that contain that text.
            Logger.debug("SCC2600", formatLog(tag, msg))
        } catch (e: Exception) {
            // If Logger throws, the message still reaches logcat at the same level with the
            // exception appended, so it is not lost; the info, warn and error methods below follow
            // the same pattern.
            Log.d("SCC2600", formatLog(tag, msg) + "\nRBLog Exception " + e)
        }
    }

    @JvmStatic
    fun logError(tag: String, msg: String) {
        try {
            Logger.error("SCC2600", formatLog(tag, msg))
        } catch (e: Exception) {
            Log.e("SCC2600", formatLog(tag, msg) + "\nRBLog Exception " + e)
        }
    }

    @JvmStatic
    fun logInfo(tag: String, msg: String) {
        try {
            Logger.info("SCC2600", formatLog(tag, msg))
        } catch (e: Exception) {
            Log.i("SCC2600", formatLog(tag, msg) + "\nRBLog Exception " + e)
        }
    }

    @JvmStatic
    fun logWarn(tag: String, msg: String) {
        try {
            Logger.warn("SCC2600", formatLog(tag, msg))
        } catch (e: Exception) {
            Log.w("SCC2600", formatLog(tag, msg) + "\nRBLog Exception " + e)
        }
    }

    // Logs only the sum of the character codes instead of the text itself
    @JvmStatic
    fun describeCharSum(text: String?): String {
        // Null gives "null". Otherwise the UTF-16 code units are summed: "AB" gives 65 + 66 = 131,
        // so "--131--", and an empty string gives "--0--". Different texts can share a sum.
        var res = "null"
        if (text != null) {
            var n = 0
            for (c in text!!.toCharArray()) {
                n += c.code
            }
            res = "--" + n + "--"
        }
        return res
    }

    /**
     * Each digit becomes "-" and its code is added to the sum, while other characters are kept.
     * For example, "a12" gives "a--" and 49 + 50 = 99, so "a-- --99--".
     */
    fun maskDigits(text: String?): String {
        var res = "null"
        if (text != null) {
            var n = 0
            res = ""
            for (c in text!!.toCharArray()) {
                if (Character.isDigit(c)) {
                    res = res + "-"
                    n += c.code
                } else {
                    res += c
                }
            }
            res = res + " --" + n + "--"
        }
        return res
    }

    /**
     * Once a larger unit is printed, smaller units are printed even when zero. For example,
     * 90,000,000 ms is 90000 s, which gives day 1 and hour 25 % 24 = 1, so "1 days 1 hours 0 min 0
     * sec"; anything under a second gives "0 sec".
     */
    fun formatDuration(ms: Long): String {
        var res = ""
        var sec = ms / 1000
        var min = sec / 60
        var hours = min / 60
        var day = hours / 24
        sec = sec % 60
        min = min % 60
        hours = hours % 24
        if (day > 0) res += day.toString() + " days "
        if (hours > 0 || res.length > 0) res += hours.toString() + " hours "
        if (min > 0 || res.length > 0) res += min.toString() + " min "
        res += sec.toString() + " sec"
        return res
    }

    @JvmStatic
    fun createLogZip(): File {
        val myLogZipper: LogZipper
        val myDate = LocalDateTime.now()
        // The name has one-second resolution, so two calls in the same second target the same zip
        // name.
        val zipFileName = "SmartCallControl_logs_" +
            myDate.format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"))

        val downloadDir = MyApplication.appContext
            .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        myLogZipper = LogZipper(
            downloadDir,
            zipFileName
        )
        // Only top-level entries are listed, and LogZipper later skips directories and non-.txt
        // files. When listing returns null, no zip is written but a File is still returned.
        val files: Array<File>? = MyApplication.appContext.filesDir.listFiles()
        if (files != null) {
            try {
                // use closes the stream, which finishes the zip archive. An IOException is logged
                // and swallowed, so the caller still gets a File whose content may be partial or
                // absent.
                ZipOutputStream(BufferedOutputStream(FileOutputStream(myLogZipper.zipPath))).use { zipOutputStream ->
                    myLogZipper.zipLogFiles(
                        zipOutputStream,
                        files
                    )
                }
            } catch (e: IOException) {
                logWarn("MyLogZipper", "zipLogs " + e)
            }
        }
        // This is rebuilt from the same directory and name that LogZipper used for zipPath.
        val myZipFile = File(downloadDir, zipFileName + ".zip")
        return myZipFile
    }
}
