package app.chat

import model.ConversationType
import app.manager.Conversation
import app.manager.Message2
import com.torvitec.infra.xmpp.packetextension.calllog.CallLogExtension
import com.torvitec.infra.xmpp.packetextension.room.RoomMultiUserChatEventExtension
import infrastructure.Infrastructure

/**
 * Row of the conversation table plus its last message; peerId is the room or contact id.
 */
class ConversationDataSource {
    var jid: String = ""
    var peerId: String? = null
    var id: String = ""
    var lastUpdate: Long = 0
    var unreadMsgNb: Int = 0
    var name: String? = null
    var topic: String? = null
    var type: String? = null
    var muted: Boolean = false
    var creationTimestamp: Long = 0
    var lastMessageContent: String? = null
    var lastMessageSenderJid: String? = null
    var lastMessageTimestamp: Long = 0
    var lastMessageSent: Boolean = false
    var lastMessageIsAudioMessage: Boolean = false
    var lastMessageIsLocation: Boolean = false
    var lastMessageReplace: String? = null
    var lastMessageEventName: String? = null
    var lastMessageForwardFrom: String? = null
    var lastMessageIsImageType: Boolean = false
    var lastMessageCallState: String? = null
    var lastMessageCallDuration: Long = 0
    var isWebinar: Boolean = false
    var isLastMessagePinCreateEvent: Boolean = false

    fun toConversation(): Conversation {
        val conversation = Conversation()

        conversation.jid = jid
        conversation.peerId = peerId
        conversation.id = id
        conversation.name = name
        conversation.type = ConversationType.fromValue(type)
        conversation.unreadMessageNumber = unreadMsgNb
        conversation.lastUpdateTime = lastUpdate

        // isRoom depends on the type set above, so the type must be assigned first.
        val infrastructure = Infrastructure.InstanceHolder.getInstance()
        peerId?.let {
            if (conversation.isRoom())
                conversation.room = infrastructure.roomMgr.getRoomById(it)
            else
                conversation.contact = infrastructure.contactCacheMgr.getContactFromIdInternal(it)
        }

        // A last message is attached only when its sender is known; otherwise the other
        // lastMessage fields are ignored.
        if (!lastMessageSenderJid.isNullOrEmpty()) {
            val last = Message2(lastMessageSenderJid, lastMessageContent, lastMessageSent)
            last.timestamp = lastMessageTimestamp
            last.isAudioMessage = lastMessageIsAudioMessage
            lastMessageEventName?.let {
                last.roomEventType = RoomMultiUserChatEventExtension.RoomEventType.fromValue(it)
            }
            lastMessageCallState?.let {
                last.callLog = CallLogExtension().apply {
                    state = it
                    // With a call duration of zero, the call log keeps only its state. Otherwise
                    // the date is the end time minus the duration, for example 10000 minus 4000
                    // gives 6000.
                    if (lastMessageCallDuration != 0L) {
                        duration = lastMessageCallDuration.toString()
                        date = last.timestamp - lastMessageCallDuration
                    }
                }
            }
            conversation.lastMessage = last
        }

        return conversation
    }

    companion object {
        /** The row of a conversation, with its last message. */
        fun from(conversation: Conversation): ConversationDataSource = ConversationDataSource().apply {
            jid = conversation.jid
            peerId = conversation.peerId
            id = conversation.id
            lastUpdate = conversation.lastUpdateTime
            unreadMsgNb = conversation.unreadMessageNumber
            name = conversation.name
            type = conversation.type.value
            conversation.lastMessage?.let {
                lastMessageContent = it.content
                lastMessageSenderJid = it.jid
                lastMessageTimestamp = it.timestamp
                lastMessageSent = it.isSent
                lastMessageIsAudioMessage = it.isAudioMessage
                lastMessageEventName = it.roomEventType?.value
                lastMessageCallState = it.callLog?.state
            }
        }
    }
}
