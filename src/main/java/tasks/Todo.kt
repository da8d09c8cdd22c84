/*
 * Serializable task item that pairs an id, serialized as id, with its Task content.
 */
package tasks

import app.pin.Task
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.tasks.data.api.TaskItem")
class Todo(@SerialName("id") val taskId: String, val content: Task)
