/*
 * Loads tinylog's properties configuration through the parent loader and keeps the result in a
 * shared static field for later edits.
 */
package com.torvitec.rainbow

import java.util.Properties

import org.tinylog.configuration.PropertiesConfigurationLoader

class RBConfigurationLoader : PropertiesConfigurationLoader() {
    companion object {
        /**
         * Null until tinylog first calls load; it holds the same Properties object that was
         * returned, not a copy.
         */
        var properties: Properties? = null
    }

    override fun load(): Properties {
        val props = super.load()
        properties = props
        return props
    }
}
