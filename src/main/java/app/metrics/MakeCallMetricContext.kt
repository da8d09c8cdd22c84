/*
 * Holds a source string as metric context, serialized polymorphically by its serial name.
 */
package app.metrics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.manager.metrics.MakeCallMetricContext")
class MakeCallMetricContext(val source: String): MetricContext()
