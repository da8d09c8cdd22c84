package app.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * TaskRoom :
 * id
 * lastUpdate: last Time Stamp
 * categoryName
 * categoryId
 * done
 * conversationJid
 * roomId
 * peerId
 * peerJid
 * messageId
 * messageTimestamp
 * text
 */
@Entity
data class TaskRoomEntity(
        @PrimaryKey val id: String,
        val lastUpdate: Long,
        val categoryName: String,
        val categoryId: String,
        val done: Boolean,
        val conversationJid: String?,
        val roomId: String?,
        val peerId: String?,
        val peerJid: String?,
        val messageId: String?,
        val messageTimestamp: Long?,
        val text: String?,
        val personalTask: Boolean,

        val title: String?,
        val creationDate: Long?,

        val needSynchronisation: Boolean,
        val taskFileDescriptorInfo: String?,
        val fileDescriptorUploaded: Boolean,

        val messageDeleted: Boolean,
        val messageMarkdown: Boolean
)
