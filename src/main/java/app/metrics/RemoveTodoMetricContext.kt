/*
 * Metric context that records only a location string, serialized under a fixed SerialName.
 */
package app.metrics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.manager.metrics.RemoveTodoMetricContext")
class RemoveTodoMetricContext(
    val location: String
) : MetricContext()
