/*
 * Models one conversation and its message list, built either from the server's conversation list
 * or from a room. updateMessage and refresh keep lastMessage and lastUpdateTime in step with the
 * messages, and updateFrom merges a fresh server copy into a held one without losing the local
 * messages, room or contact.
 */
package app.manager

import app.conversation.ConversationApi
import app.room2.Room
import app.util.DateTimeUtil
import contact.Contact
import list.ArrayItemList
import model.ConversationType

/**
 * A conversation with one peer (a user or a bot) or a room. [jid] is the peer's or the room's
 * bare JID; [messages] holds its messages, oldest first, and tells its listeners of each change.
 */
class Conversation() {
    /** The server's id of the conversation; empty until the server has one. */
    var id: String = ""
    var jid: String = ""
    /** The id of the peer user or room. */
    var peerId: String? = null
    var type: ConversationType = ConversationType.USER
    var name: String? = null
    var contact: Contact? = null
    var room: Room? = null
    val messages = ArrayItemList<Message2>()
    var lastMessage: Message2? = null
    var isLoaded: Boolean = false
    var isSynced: Boolean = false
    var unreadMessageNumber: Int = 0
    /** Milliseconds since the epoch of the last change. */
    var lastUpdateTime: Long = 0

    /**
     * A conversation as the server lists it; the peer id of a one-to-one conversation is added to
     * contactIds so that the caller can fetch those contacts.
     */
    constructor(api: ConversationApi, contactIds: MutableSet<String>) : this() {
        id = api.id
        jid = api.jid
        peerId = api.peerId
        type = ConversationType.fromValue(api.type)
        name = api.name
        unreadMessageNumber = api.unreadMessageNumber
        // Room peers are not contacts, so only a user or bot peer id is collected.
        if (!isRoom()) api.peerId?.let { contactIds.add(it) }
        // Without last message text no lastMessage is made, and lastUpdateTime stays 0.
        if (api.lastMessageText != null) {
            lastMessage = Message2(api.lastMessageSender, api.lastMessageText, false).also {
                it.date = DateTimeUtil.parseDateTime(api.lastMessageDate)
            }
        }
        lastUpdateTime = lastMessage?.timestamp ?: 0L
    }

    /** The conversation of a room. */
    constructor(room: Room) : this() {
        // id stays empty here; updateFrom sets it once a server copy with an id arrives.
        jid = room.jid
        peerId = room.id
        type = ConversationType.ROOM
        this.room = room
        name = room.name
    }

    fun id(): String = id

    fun isRoom(): Boolean = type == ConversationType.ROOM

    val isGroup: Boolean
        get() = isRoom()

    fun contactJid(): String = jid

    /** The message with this id, or null. */
    fun getMessage(id: String?): Message2? = messages.snapshot().firstOrNull { it.messageId == id }

    /** Adds the message, or replaces the one with the same id, and tells the listeners. */
    fun updateMessage(message: Message2) {
        // Matching is by messageId; with duplicate ids only the first match is replaced.
        val index = messages.items.indexOfFirst { it.messageId == message.messageId }
        // A replacement keeps its position; a new message is appended, which keeps the
        // oldest-first order only if it is the newest.
        if (index >= 0) messages.items[index] = message else messages.items.add(message)
        messages.notifyChanged()
    }

    /** Takes the last message and the update time from the messages held. */
    fun refresh() {
        messages.items.lastOrNull()?.let {
            lastMessage = it
            // The update time only moves forward: with lastUpdateTime 200 and a last message at
            // 150 it stays 200. An empty list changes nothing.
            if (it.timestamp > lastUpdateTime) lastUpdateTime = it.timestamp
        }
    }

    /** Takes the server's view of the conversation (and whether it is synced), keeping the messages held. */
    fun updateFrom(other: Conversation) {
        // An empty server id never overwrites a known one.
        if (other.id.isNotEmpty()) id = other.id
        jid = other.jid
        peerId = other.peerId
        type = other.type
        // A null name or lastMessage in other keeps the held value; jid, peerId, type and the
        // unread count are always replaced.
        name = other.name ?: name
        unreadMessageNumber = other.unreadMessageNumber
        if (other.lastMessage != null) lastMessage = other.lastMessage
        // Same forward-only rule as refresh: 200 merged with 150 stays 200.
        lastUpdateTime = maxOf(lastUpdateTime, other.lastUpdateTime)
        // Copied as is, so a false in other clears it; room, contact, messages and isLoaded are
        // untouched.
        isSynced = other.isSynced
    }

    fun attachRoom(room: Room) {
        this.room = room
    }

    override fun toString(): String = "Conversation(id=$id, jid=$jid, type=$type)"
}
