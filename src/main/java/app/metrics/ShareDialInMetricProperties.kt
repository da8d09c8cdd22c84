/*
 * Metric properties for sharing dial-in details, carrying the copied value as a string.
 */
package app.metrics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.manager.metrics.ShareDialInMetricProperties")
class ShareDialInMetricProperties(
    val copied: String
) : MetricProperties()
