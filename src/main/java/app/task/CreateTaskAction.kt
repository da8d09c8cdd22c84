package app.task

import app.chat.TimeUtil
import logging.Logger
import app.network.api.RetrofitBuilder
import app.pin.Task
import app.task.TaskManager.Companion.generateId
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import infrastructure.Infrastructure
import kotlinx.coroutines.flow.update
import tasks.AddTaskBody

/**
 * Creates a new Task: validates the input, sends it to the server and, when the server
 * cannot be reached (error code -1), keeps it locally for a later synchronisation.
 *
 * @property text Title of the task to be created.
 * @property categoryId Identifier of the category to which the task is being added.
 * @property manager Reference to the [TaskManager] which holds the central task state.
 * @property description Detailed description of the task.
 */
internal class CreateTaskAction(
    private val text: String,
    private val categoryId: String,
    private val manager: TaskManager,
    private val description: String
) {
    suspend fun run(): RainbowResult<Task> {
        val store = manager.store
        val tasksState = manager.tasksState
        Logger.debug("TaskMgr", ">createTask")

        // The current JID serves as the peer id for the request path and the task.
        val peerId = Infrastructure.InstanceHolder.getInstance().platformServices.configStore.userJid

        // Safety checks for inputs
        if (text.isEmpty()) {
            Logger.warn("TaskMgr", "text is empty")
            return RainbowResult.failure(Failure("text is empty"))
        }

        if (categoryId.isEmpty()) {
            Logger.warn("TaskMgr", "category is empty")
            return RainbowResult.failure(Failure("category is empty"))
        }

        // The category must already be in local state; its name, not its id, is sent to the
        // server.
        val categoryName = tasksState.value.entries
            .firstOrNull { (category, _) -> category.categoryId == categoryId }?.key?.categoryName

        if (categoryName.isNullOrEmpty()) {
            Logger.warn("TaskMgr", "unable to find the category for id $categoryId")
            return RainbowResult.failure(Failure("unable to find the category for id $categoryId"))
        }

        // Enforce global Task limit
        val count = tasksState.value.values.flatten().size
        val task_max_count = Infrastructure.InstanceHolder.getInstance().capabilities.getToDoListMaxItems()
        // The limit counts tasks across all categories, so a full state rejects creation whatever
        // the category.
        if (count >= task_max_count) {
            Logger.warn("TaskMgr", "Max Task reached")
            return RainbowResult.failure(Failure("Max Task reached", 403620))
        }

        // Construct new Task object with initial properties
        val task = Task()
        task.title = text
        task.text = description
        task.personalTask = true
        task.creationDate = TimeUtil.currentTimeMillis()
        task.peerId = peerId
        task.peerJid = Infrastructure.InstanceHolder.getInstance().userMgr.user.jid

        // Perform network call to sync task with backend
        val response = RetrofitBuilder.qualityService.addTodo(peerId.orEmpty(), body = AddTaskBody(category = categoryName, content = task))
        val value: RainbowResult<Task> = if (response.isSuccess) {
            Logger.debug("TaskMgr", "create task success")
            RainbowResult.success(response.value!!.todo.content)
        } else {
            // The cast assumes every non-success response carries a Failure.
            RainbowResult.failure(response.error as Failure)
        }

        // If the request fails with code -1, keep the task locally
        when (val error = value.error) {
            is Failure -> {
                Logger.warn("TaskMgr", "create task error $error")
                // Only code -1 leads to local storage; any other failure is returned unchanged.
                if (error.code == -1) {
                    // Mark for later synchronization
                    task.needSynchronisation = true
                    task.category = categoryName
                    task.categoryId = categoryId
                    // A locally generated id stands in until the task is synchronised.
                    task.taskId = manager.generateId()

                    // Optimistically update local state
                    tasksState.update { previous ->
                        previous.entries.associateTo(LinkedHashMap()) { (category, tasks) ->
                            category to when (category.categoryId) {
                                task.categoryId -> listOf(task) + tasks
                                else -> tasks
                            }
                        }
                    }

                    // Save the tasks to the store
                    store.saveTasks(tasksState.value.values.flatten())
                    // Success is returned with the local task so callers treat an offline creation
                    // like a saved one.
                    return RainbowResult.success(task)
                }
            }
        }

        return value
    }
}
