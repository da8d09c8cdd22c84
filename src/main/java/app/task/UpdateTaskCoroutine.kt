/*
 * Sends one task update to the server and wraps the outcome in a RainbowResult. It looks up the
 * category's name in the task manager's current state and fails early when none is found.
 * Otherwise it calls the REST update with the user id, the task id and the message timestamp.
 */
package app.task

import app.network.api.RetrofitBuilder
import app.pin.Task
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import infrastructure.Infrastructure
import logging.Logger
import tasks.AddTaskBody

/**
 * Updates a task on the server, as a synchronisation replays a change made offline: the task goes
 * to the given category and keeps its message's timestamp.
 */
class UpdateTaskCoroutine(
    private val taskId: String,
    private val categoryId: String,
    private val taskMgr: TaskManager,
    private val messageTimestamp: Long?
) {
    suspend operator fun invoke(): RainbowResult<Task> {
        Logger.info("TaskMgr", ">updateTask")

        // As for a creation, the server is given the category's name, found by its id in the local state.
        val categoryName = taskMgr.tasksState.value.keys.firstOrNull { it.categoryId == categoryId }?.categoryName
        // An empty name is treated like a missing category, so no request is sent.
        if (categoryName.isNullOrEmpty()) {
            Logger.warn("TaskMgr", "unable to find the category for id $categoryId")
            return RainbowResult.failure(Failure("unable to find the category for id $categoryId"))
        }

        val userId = Infrastructure.InstanceHolder.getInstance().platformServices.configStore.userId
        // A missing user id is sent as an empty string.
        val response = RetrofitBuilder.qualityService.updateTodo(userId.orEmpty(), taskId, AddTaskBody(categoryName, Task(messageTimestamp = messageTimestamp)))
        val result = if (response.isSuccess) {
            Logger.info("TaskMgr", "update task success")
            RainbowResult.success(response.value!!.todo.content)
        } else {
            RainbowResult.failure<Task>(response.error as Failure)
        }
        // Runs after either branch; a success carries no error, so only failures are logged here.
        result.error?.let { error -> Logger.info("TaskMgr", "update task error $error") }
        return result
    }
}
