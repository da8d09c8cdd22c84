package solleza

import app.config.AppLog
import kotlinx.coroutines.yield
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.ArrayList

/**
 * Runs `which su` as a shell command. Distinct from [SuperuserFileCheck],
 * which looks for the binary at well-known hard-coded locations. Reports a
 * hit when the command prints a path; an empty result means su was not found
 * or the command could not be run.
 */
object RootShellCheck {
    /** Writes the element-wise XOR of the first eight values of [a] and [b] into [out]. */
    fun xor(a: LongArray, b: LongArray, out: LongArray) {
        // Callers must pass arrays of at least eight elements, or an
        // ArrayIndexOutOfBoundsException is thrown. XOR commutes, so the swapped operand order in
        // the last line has no effect.
        out[0] = a[0] xor b[0]
        out[1] = a[1] xor b[1]
        out[2] = a[2] xor b[2]
        out[3] = a[3] xor b[3]
        out[4] = a[4] xor b[4]
        out[5] = a[5] xor b[5]
        out[6] = a[6] xor b[6]
        out[7] = b[7] xor a[7]
    }

    /** Copies the first eight values of [source] into [target]. */
    fun copy(source: LongArray, target: LongArray) {
        target[0] = source[0]
        target[1] = source[1]
        target[2] = source[2]
        target[3] = source[3]
        target[4] = source[4]
        target[5] = source[5]
        target[6] = source[6]
        target[7] = source[7]
    }

    fun checkSuBinary(): String {
        var lines: MutableList<String>? = ArrayList()
        lines = try { // find out if "su" binary exists
            val inputStreamReader = BufferedReader(
                InputStreamReader(
                    Runtime.getRuntime().exec(RootIndicators.whichArguments).getInputStream() // run "which su" as an unprivileged command
                )
            )
            // A read error keeps the lines collected so far, and any of them counts as a hit.
            try {
                while (true) {
                    val readLine = inputStreamReader.readLine() ?: break
                    AppLog.logDebug("Check", "--> Line received: $readLine")
                    lines!!.add(readLine)
                }
            } catch (exception: Exception) {
                AppLog.logDebug("Check", "Reading su binary exception $exception")
            }
            AppLog.logDebug("Check", "--> Full response was: $lines")
            lines
        } catch (ignored: Exception) {
            // A failure to start the process, or to open its stream, also leads to the empty
            // result.
            null
        }
        val result = if (!lines.isNullOrEmpty()) "3" else ""
        if (result != "") AppLog.logDebug("Check", result)
        return result
    }

    /**
     * Gives up the current thread to other coroutines on the same dispatcher.
     */
    suspend fun yieldNow() = yield()
}
