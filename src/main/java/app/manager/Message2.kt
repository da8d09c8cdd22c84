package app.manager

import app.files.RainbowFileDescriptor
import app.location.Location
import com.torvitec.infra.xmpp.packetextension.calllog.CallLogExtension
import com.torvitec.infra.xmpp.packetextension.room.RoomMultiUserChatEventExtension
import java.util.Date
import java.util.UUID

/** The app's name for the chat message model. */
typealias Message = Message2

/**
 * One chat message, sent or received. [jid] is the bare JID of its author, [date] the time the
 * server gave it (the local time until the server's timestamp is known), [deliveryState] how far it
 * got.
 */
class Message2() {
    class ParticipantComparator : Comparator<Mention> {
        /**
         * Orders mentions by their start position, earliest first.
         */
        override fun compare(o1: Mention, o2: Mention): Int {
            return compareValues(o1.start, o2.start)
        }
    }

    /**
     * SENDING until the stanza leaves, then SENT, SENT_SERVER_RECEIVED and SENT_CLIENT_RECEIVED /
     * SENT_CLIENT_READ as the receipts arrive; RECEIVED and READ for incoming messages; TO_RESENT
     * for a message that could not leave and waits to be sent again.
     */
    enum class DeliveryState {
        SENDING, SENT, SENT_SERVER_RECEIVED, SENT_CLIENT_RECEIVED, SENT_CLIENT_READ, RECEIVED, READ, TO_RESENT
    }

    /** A message written by [jid] with the text [content]; [isSent] for one this user sends. */
    constructor(jid: String?, content: String?, isSent: Boolean) : this() {
        this.jid = jid
        this.content = content
        this.isSent = isSent
    }

    /** The stanza id, made here for a message this user writes. */
    var messageId: String = UUID.randomUUID().toString()
    var id: String
        get() = messageId
        set(value) {
            messageId = value
        }
    /** The id the server archive gives the message. */
    var mamMessageId: String? = null
    var jid: String? = null
    /** The peer of a one-to-one conversation, or the room's JID. */
    var contactJid: String? = null
    var content: String? = null
    var date: Date? = Date()
    /** The time of the message: the server's once its timestamp has arrived. */
    val time: Date?
        get() = date
    var timestamp: Long
        get() = date?.time ?: 0L
        set(value) {
            date = Date(value)
        }
    var timestampRead: Date? = null
    var deliveryState: DeliveryState = DeliveryState.SENDING
    var isSent: Boolean = false
    var isFromMam: Boolean = false
    var isDeleted: Boolean = false
    var isEncrypted: Boolean = false
    var isAudioMessage: Boolean = false
    var additionalContents: MutableList<AdditionalContent>? = null
    var callLog: CallLogExtension? = null
    var roomEventType: RoomMultiUserChatEventExtension.RoomEventType? = null
    var fileDescriptor: RainbowFileDescriptor? = null
    var replyTo: MessageReplyInfo? = null
    var forwardRequest: MessageForwardRequest? = null
    var urgency: String? = null
    var location: Location? = null
    var skipMentions: Boolean = false
    var skipNotifications: Boolean = false

    fun description(): String? = content

    /** The markdown form of the text, when the message carries one as additional content. */
    fun getMarkdown(): String? = additionalContents?.firstOrNull { it.type == "text/markdown" }?.content

    override fun toString(): String = "Message(id=$messageId, jid=$jid, deliveryState=$deliveryState)"
}
