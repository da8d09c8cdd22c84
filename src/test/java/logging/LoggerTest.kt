/*
 * This test points Logger at the application's files directory and writes one info line and one
 * error line. It then shuts the tinylog provider down and reads every .txt file there to find both
 * lines, each with its level and tag.
 */
package logging

import org.robolectric.RuntimeEnvironment
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoggerTest {
    @Test
    fun writesTaggedLinesIntoTheFilesDirectory() {
        val context = RuntimeEnvironment.getApplication()
        Logger.initialize(context, LogLevel.DEBUG)
        Logger.info("LoggerTest", "hello files")
        // The tag comes last here. The parts before it are joined into "prefix 42".
        Logger.error("prefix ", 42, "LoggerTest")
        // Shutting the provider down flushes its writers, so the files hold both lines when they
        // are read.
        org.tinylog.provider.ProviderRegistry.getLoggingProvider().shutdown()
        // All .txt files are joined, because the lines may be spread over more than one file.
        val text = context.filesDir.listFiles()!!.filter { it.name.endsWith(".txt") }.joinToString("\n") { File(it.path).readText() }
        assertTrue(text, text.contains("INFO LoggerTest: hello files"))
        assertTrue(text, text.contains("ERROR LoggerTest: prefix 42"))
    }
}
