package app.metrics

import config.BuildConfig
import kotlinx.serialization.Serializable

/**
 * Subclasses call the no-arg constructor, so version is always empty and device is "room" or
 * "android".
 */
@Serializable
sealed class MetricContext(val version: String, val device: String, val os: MetricOs) {

    // Reports "room" as device type when running as the room application
    constructor() : this("", if ("ROOM_APP_ID_PLACEHOLDER" == BuildConfig.applicationId) "room" else "android", MetricOs())
}
