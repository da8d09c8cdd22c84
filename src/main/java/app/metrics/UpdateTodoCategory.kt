package app.metrics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Records a category change as a pair of old and new values.
 */
@Serializable
@SerialName("com.torvitec.infra.manager.metrics.UpdateTodoCategory")
class UpdateTodoCategory(
    val from: String,
    val to: String
) : MetricProperties()
