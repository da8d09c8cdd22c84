/*
 * Replaces every stored task with the given list: favoriteDao's table is cleared with deleteAll,
 * then each Task is upserted as a TaskRoomEntity stamped with the current time.
 */
package app.chat

import app.model.TaskRoomEntity
import app.pin.Task
import app.pin.TaskFileDescriptorInfo
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import java.util.Date

suspend fun createOrUpdateTasks(
    databaseMgr: DatabaseMgr,
    input: ArrayList<Task>
) {
    val db = databaseMgr.database
    db.favoriteDao().deleteAll()
    // taskId, category and categoryId must be non-null, or !! throws NullPointerException after
    // deleteAll and any earlier upserts have run; a null fileInfo is encoded as the JSON text
    // null, and a missing fileDescriptor counts as not uploaded.
    input.forEach { item ->
        db.favoriteDao().upsertTask(TaskRoomEntity(
            id = item.taskId!!,
            lastUpdate = Date().time,
            categoryName = item.category!!,
            categoryId = item.categoryId!!,
            done = item.done,
            conversationJid = item.conversationJid,
            roomId = item.roomId,
            peerId = item.peerId,
            peerJid = item.peerJid,
            messageId = item.messageId,
            messageTimestamp = item.messageTimestamp,
            text = item.text,
            personalTask = item.personalTask,
            title = item.title,
            creationDate = item.creationDate,
            needSynchronisation = item.needSynchronisation,
            taskFileDescriptorInfo = Json.encodeToString(
                TaskFileDescriptorInfo.serializer().nullable, item.fileInfo),
            fileDescriptorUploaded = item.fileDescriptor?.isUploaded == true,
            messageDeleted = item.messageDeleted,
            messageMarkdown = item.markdownText,
        ))
    }

}
