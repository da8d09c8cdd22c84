/*
 * Models a metric event as category, action, optional properties, objectName serialized as
 * "object", and a context.
 */
package app.metrics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.manager.metrics.Metric")
class Metric(val category: String, val action: String, val properties: MetricProperties? = null, @SerialName("object") val objectName: String? = null, val context: MetricContext = DefaultMetricContext()) {
    /**
     * Takes an explicit context while leaving properties and objectName null.
     */
    constructor(category: String, action: String, context: MetricContext): this(category, action, null, null, context)
}
