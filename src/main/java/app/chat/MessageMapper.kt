/*
 * Maps a stored conversation row to a Conversation and back. toConversation() sets the type before
 * resolving the peer through the Infrastructure singleton: rooms come from the room manager, and
 * other peers come from the contact cache. It then rebuilds the last message and its call log from
 * the flattened lastMessage columns. from() fills only identity, counters, name, type and part of
 * the last message; topic, muted, creation time and the remaining last-message flags keep their
 * defaults.
 */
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
    @JvmField var jid: String = ""
    @JvmField var peerId: String? = null
    @JvmField var id: String = ""
    @JvmField var lastUpdate: Long = 0
    @JvmField var unreadMsgNb: Int = 0
    @JvmField var name: String? = null
    @JvmField var topic: String? = null
    @JvmField var type: String? = null
    @JvmField var muted: Boolean = false
    @JvmField var creationTimestamp: Long = 0
    @JvmField var lastMessageContent: String? = null
    @JvmField var lastMessageSenderJid: String? = null
    @JvmField var lastMessageTimestamp: Long = 0
    @JvmField var lastMessageSent: Boolean = false
    @JvmField var lastMessageIsAudioMessage: Boolean = false
    @JvmField var lastMessageIsLocation: Boolean = false
    @JvmField var lastMessageReplace: String? = null
    @JvmField var lastMessageEventName: String? = null
    @JvmField var lastMessageForwardFrom: String? = null
    @JvmField var lastMessageIsImageType: Boolean = false
    @JvmField var lastMessageCallState: String? = null
    @JvmField var lastMessageCallDuration: Long = 0
    @JvmField var isWebinar: Boolean = false
    @JvmField var isLastMessagePinCreateEvent: Boolean = false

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
        // With a null peerId there is no lookup, so both room and contact stay unset on the
        // Conversation.
        peerId?.let {
            if (conversation.isRoom())
                conversation.room = infrastructure.roomMgr.findRoomByJid(it)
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
            // A call log is rebuilt only when a call state was stored. Duration and date are set
            // only for a non-zero duration, with date counted back from the message time:
            // timestamp 500000 and duration 60000 give date 440000.
            lastMessageCallState?.let {
                last.callLog = CallLogExtension().apply {
                    state = it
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
            // With no last message these columns keep their defaults, and because the sender jid
            // stays null, toConversation() attaches no last message.
            conversation.lastMessage?.let {
                lastMessageContent = it.content
                lastMessageSenderJid = it.jid
                lastMessageTimestamp = it.timestamp
                lastMessageSent = it.isSent
                lastMessageIsAudioMessage = it.isAudioMessage
                lastMessageEventName = it.roomEventType?.value
                // Call duration is not copied, so a row built here restores a call log with its
                // state only, without duration or date.
                lastMessageCallState = it.callLog?.state
            }
        }
    }
}
