/*
 * Wraps a tinylog logging provider and forwards its level checks, logging, context and shutdown
 * calls to it, while always reporting TRACE as the minimum level. Calls that take a stack depth
 * add one so that the inner provider skips this wrapper's own frame. setLevel swaps the inner
 * provider at runtime: it shuts the current one down, writes the new level into the properties
 * kept by RBConfigurationLoader, and then builds a fresh provider.
 */
package com.torvitec.rainbow

import org.tinylog.Level
import org.tinylog.core.TinylogLoggingProvider
import org.tinylog.format.MessageFormatter
import org.tinylog.provider.ContextProvider
import org.tinylog.provider.LoggingProvider

class RBLoggingProvider : LoggingProvider {
    /**
     * A var because setLevel replaces it with a new instance.
     */
    private var tinylogProvider = TinylogLoggingProvider()

    override fun getMinimumLevel(tag: String?): Level = Level.TRACE

    override fun getMinimumLevel(): Level = Level.TRACE

    /**
     * The depth is raised by one because this wrapper sits as an extra frame between the caller
     * and the inner provider.
     */
    override fun isEnabled(depth: Int, tag: String?, level: Level): Boolean = tinylogProvider.isEnabled(depth + 1, tag, level)

    override fun isEnabled(loggerClassName: String, tag: String?, level: Level): Boolean =
        tinylogProvider.isEnabled(loggerClassName, tag, level)

    override fun shutdown() = tinylogProvider.shutdown()

    override fun getContextProvider(): ContextProvider = tinylogProvider.contextProvider

    override fun log(
        depth: Int,
        tag: String?,
        level: Level,
        throwable: Throwable?,
        formatter: MessageFormatter?,
        message: Any?,
        arguments: Array<out Any?>?
    ) {
        // A null argument array becomes an empty one, so the spread always passes a valid vararg.
        tinylogProvider.log(depth + 1, tag, level, throwable, formatter, message, *(arguments ?: emptyArray()))
    }

    override fun log(
        loggerClassName: String,
        tag: String?,
        level: Level,
        throwable: Throwable?,
        formatter: MessageFormatter?,
        message: Any?,
        arguments: Array<out Any?>?
    ) {
        tinylogProvider.log(loggerClassName, tag, level, throwable, formatter, message, *(arguments ?: emptyArray()))
    }

    @Throws(InterruptedException::class)
    fun setLevel(level: String) {
        tinylogProvider.shutdown() // shutdown previous instance

        // If tinylog has not loaded its configuration yet, properties is null and only the
        // provider is recreated.
        RBConfigurationLoader.Companion.properties?.let { it["level"] = level }
        // The replacement is built only after the level has been written into the shared
        // properties.
        tinylogProvider = TinylogLoggingProvider()
    }
}
