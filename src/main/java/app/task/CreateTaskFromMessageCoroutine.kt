/*
 * Turns a chat message into a task in a given category, first checking the category, message,
 * conversation, task limit and sender contact, then posting the task to the server. The shared
 * taskMgr.tasksState is read to resolve the category name and to count existing tasks. When the
 * request fails with error code -1, a local task is built, flagged for synchronisation and written
 * to taskMgr.store. Any other failure is returned unchanged. Each check returns a failure before
 * the network call, so a rejected input never reaches the server.
 */
package app.task

import app.files.RainbowFileDescriptor
import app.manager.Conversation
import app.manager.Message2
import app.network.api.RetrofitBuilder
import app.pin.Task
import app.pin.TaskFileDescriptorInfo
import app.task.TaskManager.Companion.generateId
import app.tasks.TasksPinsUtils
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import infrastructure.Infrastructure
import tasks.CreateTaskResponse
import tasks.AddTaskBody
import logging.Logger

class CreateTaskFromMessageCoroutine(
    private val categoryId: String,
    private val taskMgr: TaskManager,
    private val message: Message2,
    private val conversation: Conversation
) {
    suspend operator fun invoke(): RainbowResult<Task> {
        Logger.info("TaskMgr", ">createTaskFromMessage")

        val userId = Infrastructure.InstanceHolder.getInstance().platformServices.configStore.userId

        // The parameter type is non-null, so only an empty id is rejected here.
        if (categoryId.isNullOrEmpty()) {
            Logger.warn("TaskMgr", "categoryId is null or empty")
            return RainbowResult.failure<Task>(Failure("categoryId is null or empty"))
        }

        // The name is resolved from the keys of the loaded state map, so the category must already
        // be there, as placed by FetchTasksCoroutine; an unknown id fails.
        val categoryTitle = taskMgr.tasksState.value.keys.firstOrNull { category ->
            category.categoryId == categoryId
        }?.categoryName
        if (categoryTitle.isNullOrEmpty()) {
            Logger.warn("TaskMgr", "unable to find the category for id $categoryId")
            return RainbowResult.failure<Task>(Failure("unable to find the category for id $categoryId"))
        }

        if (message.id.isEmpty()) {
            Logger.warn("TaskMgr", "message parameter is null or has no id")
            return RainbowResult.failure<Task>(Failure("message parameter is null or has no id"))
        }

        if (conversation.id().isEmpty()) {
            Logger.warn("TaskMgr", "conversation parameter is null or has no id")
            return RainbowResult.failure<Task>(Failure("conversation parameter is null or has no id"))
        }

        // Verify that no more than the maximum amount of task is reached
        val taskSize = taskMgr.tasksState.value.values.flatten().size
        // The count covers tasks across all categories, and the check uses >=, so with a limit of
        // 50 and 50 tasks stored the 51st is refused with code 403620.
        if (taskSize >= Infrastructure.InstanceHolder.getInstance().capabilities.getToDoListMaxItems()) {
            Logger.warn("TaskMgr", "Max Task reached")
            return RainbowResult.failure<Task>(Failure("Max Task reached", 403620))
        }

        // The task's peer is the message sender, looked up by jid in the contact cache; a missing
        // or id-less contact stops creation.
        val contact = Infrastructure.InstanceHolder.getInstance().contactCacheMgr.getContactFromJid(message.contactJid)
        if (contact == null || contact.id.isNullOrEmpty()) {
            Logger.warn("TaskMgr", "contact is null or has no id")
            return RainbowResult.failure<Task>(Failure("contact is null or has no id"))
        }

        val fileDescriptor = message.fileDescriptor
        // File details are attached only when the message carries a descriptor with a non-empty
        // id; otherwise fileInfo stays null.
        val taskFileInfo = if ((fileDescriptor != null) && !fileDescriptor.id.isNullOrEmpty()) {
            TaskFileDescriptorInfo().apply {
                this.fileDescriptorId = fileDescriptor.id
                this.fileName = fileDescriptor.fileName
                this.fileMimeType = fileDescriptor.typeMime
                this.fileUrl = fileDescriptor.getFileUrl()
                this.fileSize = fileDescriptor.size
                this.voiceMessageDuration = fileDescriptor.duration
            }
        } else
            null

        val task = Task().apply {
            this.messageId = message.id
            this.conversationJid = conversation.id()
            this.peerId = contact?.id
            this.peerJid = contact?.jid
            this.creationDate = message.timestamp
            this.roomId = conversation.room?.id
            this.fileInfo = taskFileInfo
        }
        // A missing user id is sent as an empty string instead of aborting.
        val response = RetrofitBuilder.qualityService.addTodo(userId.orEmpty(), AddTaskBody(categoryTitle, task))

        val result = if (response.isSuccess) {
            // On success the task returned is the server's copy, not the locally built task
            // object.
            val createdTask = response.value!!.todo.content
            Logger.info("TaskMgr", "create task success")
            RainbowResult.success(createdTask)
        } else {
            RainbowResult.failure<Task>(response.error as Failure)
        }
        result.error?.let { error ->
            Logger.info("TaskMgr", "create task error $error")
            // Only code -1 takes this offline path: the local task gets a generated id, the
            // category and needSynchronisation = true so SynchronizeTasksCoroutine can resend it
            // later, and success is returned.
            if (error.code == -1) {
                task.needSynchronisation = true
                task.category = categoryTitle
                task.categoryId = categoryId
                task.taskId = taskMgr.generateId()
                task.messageTimestamp = message.timestamp
                task.fileDescriptor = fileDescriptor
                // The task counts as message-deleted if the message is deleted, or if it is not
                // awaiting resend and its file is either DELETED or has viewers of which none
                // matches. For outgoing messages a match is the conversation contact or room; for
                // incoming ones it is the room, or the current user when there is no room.
                task.messageDeleted =
                        message.isDeleted ||
                                (message.fileDescriptor?.let {
                                    if (message.deliveryState != Message2.DeliveryState.TO_RESENT) {
                                        if (it.state == RainbowFileDescriptor.FileState.DELETED) {
                                            true
                                        } else if (it.viewers.isNotEmpty()) {
                                            val currentUserId: String? = conversation.contact?.id
                                            val currentUserRoomId: String? = conversation.room?.id
                                            val isOutgoing: Boolean = message.isSent
                                            it.viewers.none { viewer ->
                                                (isOutgoing && ((currentUserId == viewer.id) || (currentUserRoomId == viewer.id))) || (!isOutgoing && ((currentUserRoomId == viewer.id) || ((currentUserRoomId == null) && (viewer.id == Infrastructure.InstanceHolder.getInstance().userMgr.user.id))))
                                            }
                                        } else false
                                    } else false
                                } ?: false
                )
                task.markdownText = message.getMarkdown() != null
                // The callback given to addTasksToStore removes the tasks it receives from
                // taskMgr.store; the full flattened state is then saved again.
                TasksPinsUtils.addTasksToStore(listOf(task)) { tasks ->
                    taskMgr.store.deleteTasks(tasks)
                }
                taskMgr.store.saveTasks(taskMgr.tasksState.value.values.flatten())
                // The caller gets success here as well, so only needSynchronisation tells offline
                // creation apart from server creation.
                return RainbowResult.success<Task>(task)
            }
        }

        return result
    }
}
