/*
 * Loads every to-do category and its tasks from the server and builds a map from TaskCategory to
 * tasks. When the categories feature is absent or its limit is zero, default high, medium and low
 * categories are added. Fetched tasks whose ids are not in the current taskMgr.tasksState are
 * handed to TasksPinsUtils.addTasksToStore, whose callback replaces the state with the new map. On
 * failure the state is left untouched and the error is logged and returned.
 */
package app.task

import app.network.api.RetrofitBuilder
import app.pin.Task
import app.tasks.TasksPinsUtils
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import infrastructure.Infrastructure
import tasks.TaskCategoryResponse
import task.TaskCategory
import logging.Logger

class FetchTasksCoroutine(private val taskMgr: TaskManager) {
    suspend operator fun invoke(): RainbowResult<Map<TaskCategory, List<Task>>> {
        Logger.info("TaskMgr", ">fetchTasks withResolution=false")

        val response = RetrofitBuilder.qualityService.getTodos(Infrastructure.InstanceHolder.getInstance().platformServices.configStore.userId.orEmpty(), null)

        val result = if (response.isSuccess) {
            val data = response.value!!.todos
            var totalTasks = 0
            // The total is used only in the log line below.
            data.forEach { category ->
                totalTasks = totalTasks.plus(category.list.size)
            }
            Logger.info("TaskMgr", "Fetch task list success $totalTasks elements in ${data.size} categories")

            // Build a map of task category with list of tasks
            val listResult = data.associate { taskCategory ->
                TaskCategory(taskCategory.categoryId, taskCategory.category, taskCategory.properties?.color) to taskCategory.list.map { taskItem ->
                    val task = taskItem.content
                    // Server task content lacks these fields, so each is copied from the item and
                    // its enclosing category; the content objects are mutated in place.
                    task.taskId = taskItem.taskId
                    task.category = taskCategory.category
                    task.categoryId = taskCategory.categoryId

                    task
                }
            }.toMutableMap()

            // Without the categories feature, add the default high, medium and low categories
            val categoriesFeature = Infrastructure.InstanceHolder.getInstance().capabilities.features.firstOrNull { feature ->
                feature.featureUniqueRef == "TO_DO_LIST_CATEGORIES"
            }
            // Defaults are matched by name, not id. If the server returns only "high", then
            // "medium" and "low" are added with empty lists.
            if ((categoriesFeature?.limitMax ?: 0) == 0) {
                listOf(
                    TaskCategory("high", "high", null),
                    TaskCategory("medium", "medium", null),
                    TaskCategory("low", "low", null)
                ).forEach { category ->
                    if (!listResult.keys.map { it.categoryName }.contains(category.categoryName)) {
                        listResult[category] = emptyList()
                    }
                }
            }

            // Synchronize tasks
            val fetchedTasks: List<Task> = listResult.entries
                .map { entry ->
                    entry.value
                }
                .flatten()
            val currentTasks: MutableList<Task> = taskMgr.tasksState.value.values.flatten().toMutableList()
            // Local tasks with a null id are ignored. With local ids {a, b} and fetched ids {a,
            // c}, only c is passed on.
            val toSynchronizeTasks: List<Task> = currentTasks.mapNotNull { it.taskId } // fetch all IDs from local tasks
                .let { taskId ->
                    fetchedTasks.filter { it.taskId !in taskId } // keep only the tasks that are in the response but not in the local state
                }

            TasksPinsUtils.addTasksToStore(toSynchronizeTasks) {
                // The whole state is replaced with the fetched map inside this callback,
                // discarding any local-only entries.
                taskMgr.tasksState.value = listResult
            }
            // Create tasks that are present on server but not in local state

            RainbowResult.success<Map<TaskCategory, List<Task>>>(listResult)
        } else {
            RainbowResult.failure<Map<TaskCategory, List<Task>>>(response.error as Failure)
        }

        result.error?.let { error ->
            Logger.info("TaskMgr", "Fetch task list error $error")
        }

        return result
    }
}
