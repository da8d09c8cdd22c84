/*
 * Writes the app's text log files into an already open zip stream as two entries. The first entry
 * concatenates every line of every .txt file, and the second repeats the pass keeping only lines
 * that contain "SCC2600". The constructor computes zipPath and creates the target directory. The
 * caller opens a ZipOutputStream on zipPath, calls zipLogFiles once and then closes the stream.
 * Files are handled oldest first, so both entries read chronologically across several log files.
 */
package app.config

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class LogZipper(path: File?, zipFileName: String) {
    /**
     * This is "<dir>/<name>.zip", which AppLog.createLogZip opens as the output stream.
     */
    val zipPath: String
    /**
     * readLine strips line terminators, so this UTF-8 "\n" written after each line turns "\r\n"
     * endings into "\n".
     */
    val newline: ByteArray
    fun zipLogFiles(rainbowStream: ZipOutputStream, files: Array<File>) {
        AppLog.logInfo("MyLogZipper", "zipLogs")

        // sorted by modification time, then by name
        val comparator = compareBy<File>({ it.lastModified() }, { it.name })
        // Files are sorted by lastModified in ascending order, with ties broken by name. The
        // sorted copy is reused by both passes, so both entries list files in the same order and
        // the caller's array is untouched.
        val filesCopy = files.sortedWith(comparator).toTypedArray()

        AppLog.logInfo("MyLogZipper", "zipLogsRainbow")
        var entry = ZipEntry("Rainbow-Android-logs.txt")
        try {
            // A failure to open the entry is ignored, and the loop below still writes.
            rainbowStream.putNextEntry(entry)
        } catch (e: Exception) {
            //Assume that entry may already exists in zip
        }

        for (file in filesCopy) {
            // Only regular files whose name ends in ".txt" are copied; everything else is logged
            // as skipped.
            if ((file.isDirectory) || (file.absoluteFile.name.endsWith(".txt") == false)) {
                AppLog.logDebug("MyLogZipper", "zipLogsRainbow skipped file:" + file)
                continue
            }
            AppLog.logDebug("MyLogZipper", "zipLogsRainbow zipping file:" + file)
            try {
                var reader = BufferedReader(
                    InputStreamReader(
                        BufferedInputStream(FileInputStream(file)),
                        StandardCharsets.UTF_8
                    )
                )
                // Lines are copied until readLine returns null at end of file. A read error is
                // logged and the loop moves on to the next file, but lines already written stay in
                // the entry.
                while (true) {
                    var line = reader.readLine()
                    if (line != null) {
                        rainbowStream.write(line.toByteArray(StandardCharsets.UTF_8))
                        rainbowStream.write(newline)
                    }
                    if (line == null) {
                        break
                    }
                }
            } catch (e: Exception) {
                AppLog.logError("MyLogZipper", "zipLogsRainbow Impossible to zip logs " + e)
            }
        }

        AppLog.logInfo("MyLogZipper", "zipLogsApp")
         entry = ZipEntry("SCC2600.txt")
        try {
            // Opening this second entry closes the first one.
            rainbowStream.putNextEntry(entry)
        } catch (e: Exception) {
            //Assume that entry may already exists in zip
        }

        for (file in filesCopy) {
            if ((file.isDirectory) || (file.absoluteFile.name.endsWith(".txt") == false)) {
                AppLog.logDebug("MyLogZipper", "zipLogsApp skipped file:" + file)
                continue
            }
            AppLog.logDebug("MyLogZipper", "zipLogsApp zipping file:" + file)
            try {
                var reader = BufferedReader(
                    InputStreamReader(
                        BufferedInputStream(FileInputStream(file)),
                        StandardCharsets.UTF_8
                    )
                )
                while (true) {
                    var line = reader.readLine()
                    if (line != null) {
                        // Only lines containing "SCC2600" are kept, which are lines that came
                        // through AppLog's Logger calls.
                        if (line.contains("SCC2600") == true) {
                            rainbowStream.write(line.toByteArray(StandardCharsets.UTF_8))
                            rainbowStream.write(newline)
                        }
                    }
                    if (line == null) {
                        break
                    }
                }
            } catch (e: Exception) {
                AppLog.logError("MyLogZipper", "zipLogsApp Impossible to zip logs " + e)
            }
        }
    }

    init {
        // The path is built before the null check. mkdir creates only the last directory level, so
        // its parent must already exist.
        zipPath = path.toString() + "/" + zipFileName + ".zip"
        this.newline = "\n".toByteArray(StandardCharsets.UTF_8)

        if (path != null) {
            if (path.exists() == false) {
                path.mkdir()
            }
        }
    }
}
