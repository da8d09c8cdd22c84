/*
 * Holds a conversation string as metric context, serialized polymorphically under its fixed serial
 * name.
 */
package app.metrics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.manager.metrics.AddTodoMetricContext")
class AddTodoMetricContext(val conversation: String): MetricContext()
