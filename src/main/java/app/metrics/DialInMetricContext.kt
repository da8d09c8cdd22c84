/*
 * Holds a room string as metric context, serialized polymorphically by serial name.
 */
package app.metrics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.manager.metrics.DialInMetricContext")
class DialInMetricContext(val room: String): MetricContext()
