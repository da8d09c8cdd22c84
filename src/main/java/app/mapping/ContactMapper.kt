/*
 * Converts a stored TaskRoomEntity into a Task. When its optional JSON file info is present, it is
 * decoded and used to build a RainbowFileDescriptor. Other fields copy across directly, except
 * categoryName becomes category and messageMarkdown becomes markdownText.
 */
package app.mapping

import app.files.RainbowFileDescriptor
import app.model.TaskRoomEntity
import app.pin.Task
import app.pin.TaskFileDescriptorInfo
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

fun TaskRoomEntity.toContact(): Task {
	// A null column, or a JSON literal null accepted through the nullable serializer, gives no
	// wrapper. Malformed JSON makes decodeFromString throw.
	val wrapper: TaskFileDescriptorInfo? = taskFileDescriptorInfo
		?.let { json ->
			Json.decodeFromString(
				TaskFileDescriptorInfo.serializer().nullable,
				json
			)
		}

	var fileDescriptor: RainbowFileDescriptor? = null
	if (wrapper != null) {
		fileDescriptor = RainbowFileDescriptor().apply {
			id = wrapper.fileDescriptorId
			// A missing duration or size defaults to zero; for example, a wrapper without fileSize
			// gives size 0L.
			duration = wrapper.voiceMessageDuration ?: 0.0f
			fileName = wrapper.fileName
			typeMime = wrapper.fileMimeType
			size = wrapper.fileSize ?: 0L
			// Upload state comes from the entity, not from the JSON.
			isUploaded = fileDescriptorUploaded
		}
	}
	
	return Task(
		taskId = id,
		category = categoryName,
		categoryId = categoryId,
		done = done,
		personalTask = personalTask,
		title = title,
		conversationJid = conversationJid,
		roomId = roomId,
		peerId = peerId,
		peerJid = peerJid,
		messageId = messageId,
		messageTimestamp = messageTimestamp,
		text = text,
		fileInfo = wrapper,
		creationDate = creationDate,
		needSynchronisation = needSynchronisation,
		messageDeleted = messageDeleted,
		markdownText = messageMarkdown,
		fileDescriptor = fileDescriptor
	)
}
