package app.task

import app.network.api.RetrofitBuilder
import app.pin.Task
import app.tasks.resolveTasksIfNeeded
import com.torvitec.infra.xmpp.packetextension.managementreceipt.TodoExtension
import kotlinx.coroutines.flow.update
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Stanza
import task.TaskCategory
import tasks.TaskCategoryProperties

class TaskStanzaListener(private val manager: TaskManager) : StanzaListener {
    override fun processStanza(stanza: Stanza) {
        // The cast holds because TaskManager registers this listener with a message-type filter
        // only.
        val message = stanza as Message
        val store = manager.store
        val tasksState = manager.tasksState

        // read the todo extension
        val todo = message.getExtension(TodoExtension::class.java)
        if (todo != null) {
            when (todo.action) {
                "create" -> {
                    if (todo.type == "category") {
                        val categoryId = todo.categoryId ?: return
                        val categoryName = todo.category ?: return
                        val category = TaskCategory(categoryId, categoryName, null)
                        // Map.plus adds the category with an empty list; if an equal key already
                        // exists, its tasks are replaced by the empty list.
                        tasksState.update { previous -> previous + (category to emptyList()) }
                    } else {
                        val categoryId = todo.categoryId ?: return
                        val categoryName = todo.category ?: return
                        val insertPosition = todo.position
                        val taskContent = todo.content ?: return
                        // The task is decoded from the JSON content, then its id and category are
                        // overwritten with the extension's values.
                        val task = RetrofitBuilder.json.decodeFromString<Task>(taskContent)
                        task.taskId = todo.todoId
                        task.category = categoryName
                        task.categoryId = categoryId
                        // InsertTaskResolver receives the position and category id, so placement
                        // happens after resolution rather than here.
                        resolveTasksIfNeeded(
                            tasks = listOf(task),
                            onDone = InsertTaskResolver(manager, insertPosition, categoryId),
                        )
                    }
                }

                "update" -> {
                    if (todo.type == "properties") {
                        val content = todo.content ?: return
                        val categoryId = todo.categoryId ?: return

                        val properties = RetrofitBuilder.json.decodeFromString<TaskCategoryProperties>(content)

                        // Only the colour of the matching key changes; mapKeys keeps each task
                        // list attached to its renamed key and keeps the key order.
                        tasksState.update { previous ->
                            previous.mapKeys { entry ->
                                entry.key.takeIf { it.categoryId == categoryId }
                                    ?.copy(colorHexadecimal = properties.color)
                                    ?: entry.key
                            }
                        }
                        // Properties updates return early, so the task store is not rewritten for
                        // them.
                        return
                    }
                    // Missing content leaves the task's fields as they are locally; the update
                    // still moves it.
                    val content = todo.content
                    val taskId = todo.todoId ?: return
                    val categoryId = todo.categoryId ?: return
                    val categoryName = todo.category ?: return
                    val insertPosition = todo.position

                    // Finds the task, then its current category and the target category; if any
                    // one of them is missing, the whole message is dropped.
                    val currentTask = tasksState.value.values.flatten().firstOrNull { it.taskId == taskId } ?: return
                    val previousCategory = tasksState.value.keys.firstOrNull { it.categoryId == currentTask.categoryId } ?: return
                    val targetCategory = tasksState.value.keys.firstOrNull { it.categoryId == categoryId } ?: return

                    // Without content, a copy of the local task is used, so only its category and
                    // position change.
                    val task = content?.let { RetrofitBuilder.json.decodeFromString<Task>(it) } ?: currentTask.copy()
                    task.taskId = taskId
                    task.category = categoryName
                    task.categoryId = categoryId
                    // These fields are carried over from the local task, so a task decoded from
                    // content keeps them.
                    task.messageDeleted = currentTask.messageDeleted
                    task.contact = currentTask.contact
                    task.room = currentTask.room
                    task.fileDescriptor = currentTask.fileDescriptor

                    tasksState.update { map ->
                        val updated = map.toMutableMap()
                        // For a move within the same category, the task is removed first and the
                        // position is clamped to the shortened list. For example, with [a, b, c]
                        // and a moved to 5, the list becomes [b, c] and the index is clamped to 2,
                        // giving [b, c, a]; a negative position inserts at the front.
                        if (previousCategory == targetCategory) {
                            val list = updated[previousCategory].orEmpty().filterNot { it.taskId == taskId }.toMutableList()
                            list.add(insertPosition.coerceIn(0, list.size), task)
                            updated[previousCategory] = list
                        } else {
                            // For a move across categories, the task is removed from the old list,
                            // and the position is clamped to the target list's current size.
                            val previousList = updated[previousCategory].orEmpty().filterNot { it.taskId == taskId }
                            updated[previousCategory] = previousList
                            val targetList = updated[targetCategory].orEmpty().toMutableList()
                            targetList.add(insertPosition.coerceIn(0, targetList.size), task)
                            updated[targetCategory] = targetList
                        }
                        updated
                    }

                    store.saveTasks(tasksState.value.values.flatten())
                }

                "delete" -> {
                    if (todo.type == "category") {
                        val categoryId = todo.todoId

                        tasksState.update { previous ->
                            previous.filterKeys { it.categoryId != categoryId }
                        }

                        store.saveTasks(tasksState.value.values.flatten())
                        return
                    }

                    val taskId = todo.todoId ?: return
                    // The task is removed from every category, while the category keys remain even
                    // when their lists become empty.
                    tasksState.update { previous ->
                        previous.mapValues { entry -> entry.value.filterNot { it.taskId == taskId } }
                    }
                    store.saveTasks(tasksState.value.values.flatten())
                }
            }
        }
    }
}
