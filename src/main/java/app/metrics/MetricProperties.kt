/*
 * Serializable sealed base class that the metric properties payloads extend.
 */
package app.metrics

import kotlinx.serialization.Serializable

@Serializable
sealed class MetricProperties {
    companion object
}
