/*
 * Holds a type string as metric properties, serialized polymorphically by its serial name.
 */
package app.metrics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.manager.metrics.MakeCallMetricProperties")
class MakeCallMetricProperties(val type: String): MetricProperties()
