package app.metrics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The plain analytics context: version, device and OS only.
 */
@Serializable
@SerialName("com.torvitec.infra.manager.metrics.DefaultMetricContext")
class DefaultMetricContext : MetricContext()
