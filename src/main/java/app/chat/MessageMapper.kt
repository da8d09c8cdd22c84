package app.chat

import model.ConversationType
import app.location.Location
import app.manager.Conversation
import app.manager.ForwardInformation
import app.manager.Message2
import app.manager.MessageForwardRequest
import com.torvitec.infra.xmpp.packetextension.calllog.CallLogExtension
import com.torvitec.infra.xmpp.packetextension.room.RoomMultiUserChatEventExtension
import infrastructure.Infrastructure

/**
 * Flat row of a conversation plus its optional last call entry; messageId doubles as the room or
 * contact id.
 */
class ConversationDataSource {
    var messageId: String = ""
    var peerJid: String? = null
    var text: String = ""
    var lastUpdate: Long = 0
    var status: Int = 0
    var label: String? = null
    var description: String? = null
    var roomType: String? = null
    var isPinned: Boolean = false
    var lastModified: Long = 0
    var callerName: String? = null
    var remoteNumber: String? = null
    var duration: Long = 0
    var isMuted: Boolean = false
    var isHidden: Boolean = false
    var isAnonymous: Boolean = false
    var remoteJid: String? = null
    var roomEventType: String? = null
    var attachmentUrl: String? = null
    var isRead: Boolean = false
    var callLogNumber: String? = null
    var callDuration: Long = 0
    var isEdited: Boolean = false
    var isSilent: Boolean = false

    fun toMessage(): Conversation {
        val message = Conversation()

        message.text = text
        message.type = ConversationType.fromValue(roomType)
        message.peerJid = peerJid
        message.description = description
        message.label = label
        message.setPinned(isPinned)
        message.lastModified = lastModified
        message.setStatus(status)
        message.isEdited = isEdited

        // isRoom depends on the type set from roomType above, so the type must be assigned first.
        if (message.isRoom())
            message.setRoom(Infrastructure.instance.roomMgr.getRoomById(messageId))
        else
            message.setContact(Infrastructure.instance.contactCacheMgr.getContactById(messageId))

        // A last message is attached only when remoteNumber is non-empty; otherwise the other call
        // fields are ignored.
        if (!remoteNumber.isNullOrEmpty()) {
            val call = Message2(remoteNumber.toString(), callerName, false)
            // The stored duration is used as the call date.
            call.date = duration
            call.isMuted = isMuted
            call.isHidden = isHidden
            call.isRead = isRead
            call.isSilent = isSilent
            if (isAnonymous) call.location = Location(0)
            // The forward request is built with an empty first argument and the new call's own
            // message id.
            if (remoteJid != null) call.forwardRequest = MessageForwardRequest("", remoteJid.toString(), call.getMessageId(), null)

            roomEventType?.let {
                call.roomEventType = RoomMultiUserChatEventExtension.RoomEventType.fromValue(it)
            }

            attachmentUrl?.let {
                // Only the non-null check uses the lambda value; the URL is read again from the
                // field.
                call.forwardInformation = ForwardInformation(attachmentUrl.toString(), 29)
            }

            callLogNumber?.let {
                call.callLog = CallLogExtension().apply {
                    state = it
                    // With a call duration of zero, the call log keeps only its state. Otherwise
                    // the date is the end time minus the duration, for example 10000 minus 4000
                    // gives 6000.
                    if (callDuration != 0L) {
                        duration = callDuration.toString()
                        date = call.date - callDuration
                    }
                }
            }

            message.setLastMessage(call)
        }

        return message
    }
}
