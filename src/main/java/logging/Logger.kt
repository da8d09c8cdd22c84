/*
 * Every method maps onto one of five tinylog levels, and all but logThrowable go through
 * Logger.tag(tag), so each line carries the caller's tag. The short and long aliases only rename
 * these levels, so their output is identical. initialize must run before the first line so that
 * the files land in filesDir and the chosen level applies.
 */
package logging

import android.content.Context
import com.torvitec.rainbow.RBConfigurationLoader
import com.torvitec.rainbow.RBLoggingProvider
import java.io.File
import org.tinylog.provider.ProviderRegistry

/**
 * The one logger of the SDK and the app. Each call writes one line under the caller's tag through tinylog
 * ([RBLoggingProvider]); the files go to the app's files directory (src/main/resources/tinylog.properties),
 * which is what #GETLOG zips.
 */
object Logger {
    /**
     * initialize sets this system property to filesDir's path, for the configuration to resolve
     * the log directory from.
     */
    private const val LOG_DIR_PROPERTY = "rainbow.log.dir"

    /** Points the log files at the app's files directory and sets the level. Call before the first line is logged. */
    @JvmStatic
    fun initialize(context: Context, level: LogLevel) {
        // The property is set first. The writer path is then also written into a configuration
        // that was already loaded. The level is applied only when the registered provider is an
        // RBLoggingProvider, since the as? cast yields null for any other provider and leaves its
        // level as it was.
        System.setProperty(LOG_DIR_PROPERTY, context.filesDir.path)
        // tinylog resolves the path when it loads its configuration: where something logged before, point it here too
        RBConfigurationLoader.properties?.setProperty("writer.file", File(context.filesDir, "rainbow_{count}.txt").path)
        (ProviderRegistry.getLoggingProvider() as? RBLoggingProvider)?.setLevel(level.name)
    }

    /**
     * verbose and trace both go to tinylog's trace level, because LogLevel has no verbose. Casting
     * to Any? selects tinylog's single-object overload instead of the (String, vararg arguments)
     * one, so the text is passed as a plain message rather than as a format pattern.
     */
    @JvmStatic fun verbose(tag: String, message: String?) = org.tinylog.Logger.tag(tag).trace(message as Any?)
    @JvmStatic fun trace(tag: String, message: String?) = org.tinylog.Logger.tag(tag).trace(message as Any?)

    @JvmStatic fun debug(tag: String, message: String?) = org.tinylog.Logger.tag(tag).debug(message as Any?)
    /**
     * tinylog's (Throwable, String) overload writes the message with the throwable attached.
     */
    @JvmStatic fun debug(tag: String, message: String?, throwable: Throwable?) = org.tinylog.Logger.tag(tag).debug(throwable, message)
    @JvmStatic fun d(tag: String, message: String?) = debug(tag, message)
    @JvmStatic fun d(tag: String, message: String?, throwable: Throwable?) = debug(tag, message, throwable)

    @JvmStatic fun info(tag: String, message: String?) = org.tinylog.Logger.tag(tag).info(message as Any?)
    @JvmStatic fun info(tag: String, message: String?, throwable: Throwable?) = org.tinylog.Logger.tag(tag).info(throwable, message)
    @JvmStatic fun i(tag: String, message: String?) = info(tag, message)
    @JvmStatic fun log(tag: String, message: String?) = info(tag, message)
    /**
     * log and notice have no level of their own and write at info.
     */
    @JvmStatic fun notice(tag: String, message: String?) = info(tag, message)

    @JvmStatic fun warn(tag: String, message: String?) = org.tinylog.Logger.tag(tag).warn(message as Any?)
    @JvmStatic fun warn(tag: String, message: String?, throwable: Throwable?) = org.tinylog.Logger.tag(tag).warn(throwable, message)
    @JvmStatic fun w(tag: String, message: String?) = warn(tag, message)
    @JvmStatic fun warning(tag: String, message: String?) = warn(tag, message)
    @JvmStatic fun warning(tag: String, message: String?, throwable: Throwable?) = warn(tag, message, throwable)
    @JvmStatic fun warnWithException(tag: String, message: String?, throwable: Throwable?) = warn(tag, message, throwable)

    @JvmStatic fun error(tag: String, message: String?) = org.tinylog.Logger.tag(tag).error(message as Any?)
    /**
     * A call with three Strings cannot resolve to this overload, because the third argument is not
     * a Throwable. It goes to the (prefix, value, tag) form instead, where the first string is the
     * prefix, not the tag. For example, error("count=", 3, "Net") logs "count=3" under "Net", and
     * a null value appears as "null".
     */
    @JvmStatic fun error(tag: String, message: String?, throwable: Throwable?) = org.tinylog.Logger.tag(tag).error(throwable, message)
    /** The (prefix, value, tag) form: logs prefix + value under tag. */
    @JvmStatic fun error(prefix: String, value: Any?, tag: String) = error(tag, prefix + value)
    @JvmStatic fun e(tag: String, message: String?) = error(tag, message)
    @JvmStatic fun e(tag: String, message: String?, throwable: Throwable?) = error(tag, message, throwable)
    @JvmStatic fun exception(tag: String, message: String?, throwable: Throwable?) = error(tag, message, throwable)
    @JvmStatic fun errorWithException(tag: String, message: String?, throwable: Throwable?) = error(tag, message, throwable)
    @JvmStatic fun errorWithThrowable(tag: String, message: String?, throwable: Throwable?) = error(tag, message, throwable)
    /** Logs under the default tag, for the callers that give none. */
    @JvmStatic fun logThrowable(message: String?, throwable: Throwable?) = org.tinylog.Logger.error(throwable, message)
}
