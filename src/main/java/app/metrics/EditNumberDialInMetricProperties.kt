/*
 * Holds an enabled flag as metric properties, serialized polymorphically under its fixed serial
 * name.
 */
package app.metrics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.manager.metrics.EditNumberDialInMetricProperties")
class EditNumberDialInMetricProperties(val enabled: Boolean): MetricProperties()
