/*
 * Replays locally flagged tasks one at a time. Each task's local copy is first removed from
 * tasksState and taskMgr.store. The task is then re-created from its message through
 * CreateTaskFromMessageCoroutine, or re-sent as an update through UpdateTaskCoroutine. Failures
 * hand the removed copy to ApplyAllResolver. Requests are paced by one-second delays.
 */
package app.task

import app.manager.Message2
import app.pin.Task
import infrastructure.Infrastructure
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import logging.Logger
import app.chat.TimeUtil

class SynchronizeTasksCoroutine(private val tasks: List<Task>, private val taskMgr: TaskManager) {
    suspend operator fun invoke() {
        tasks.forEach { task ->
            // Remove the local copy of the task before synchronizing it
            val taskToUpdate: Task? = taskMgr.tasksState.value.values.flatten().firstOrNull { it.taskId == task.taskId }

            taskToUpdate?.let { localTask ->
                taskMgr.tasksState.update { tasksMap ->
                    tasksMap.mapValues { (_, tasks) ->
                        tasks.filter { it.taskId != localTask.taskId }
                    }
                }
            }

            task.taskId?.let { taskId -> taskMgr.store.deleteTask(taskId) }

            val applyAll = ApplyAllResolver(taskToUpdate, taskMgr)

            task.messageId?.let { id ->
                val conversation = Infrastructure.InstanceHolder.getInstance().roomMgr.getConversation(task.conversationJid)
                // A minimal message is rebuilt from stored task fields; without a creationDate the
                // current time is used as the timestamp.
                val message: Message2 = Message2().also {
                    it.id = id
                    it.fileDescriptor = task.fileDescriptor
                    it.timestamp = task.creationDate?.toLong() ?: TimeUtil.currentTimeMillis()
                    it.contactJid = task.peerJid
                }
                // Without a conversation the task cannot be re-created, so the resolver runs and
                // the task is skipped without the delay.
                if (conversation == null) {
                    Logger.error("TaskMgr", ">synchronizeTask unable to synchronize task ${task.taskId}, no conversation found")
                    applyAll()
                    return@forEach
                } else {
                    // A task with a categoryId is re-created and never reaches the update branch.
                    // Without one, it falls through to the update branch below.
                    task.categoryId?.let { categoryId -> // Create a task
                        CreateTaskFromMessageCoroutine(categoryId, taskMgr, message, conversation).invoke().let {
                            // A -1 failure inside creation already returns success after storing
                            // offline again, so the resolver runs only for other errors.
                            if (it.error != null) {
                                applyAll()
                            }
                        }
                        delay(1000)
                        return@forEach
                    }
                }
            }
            // Update requires both updateId and categoryId; if either is missing, nothing is sent
            // for this task.
            task.updateId?.let { id ->
                task.categoryId?.let { categoryId ->
                    UpdateTaskCoroutine(id, categoryId, taskMgr, task.messageTimestamp).invoke().let {
                        if (it.error != null) {
                            applyAll()
                        }
                    }
                }
            }

            // This pause applies after updates and to tasks that matched no branch.
            delay(1000)
        }
    }
}
