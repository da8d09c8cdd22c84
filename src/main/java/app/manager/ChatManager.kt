package app.manager

import app.call.control.ConfigStore
import app.chat.ChatDataStore
import app.chat.DatabaseMgr
import app.chat.deleteConversation
import app.chat.getConversationByJid
import app.chat.loadConversations
import app.files.RainbowFileDescriptor
import app.files.Viewer
import app.user2.UserMessageDetailBody
import app.user2.UserMessagesResponse
import infra.rest.listeners.RainbowResult
import app.user.UserMgr
import app.webinar.WebinarMgr
import app.xmpp.WebSocketConnection
import com.torvitec.infra.xmpp.packetextension.ack.AckExtension
import com.torvitec.infra.xmpp.packetextension.deliveryreceipt.RainbowDeliveryReceipt
import com.torvitec.infra.xmpp.packetextension.deliveryreceipt.TimestampReceiptExtension
import com.torvitec.infra.xmpp.packetextension.outofband.OutOfBandExtension
import contact.ContactCacheMgr
import infrastructure.ConversationListener
import infrastructure.Infrastructure
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import lifecycle.ShutdownAware
import list.ArrayItemList
import logging.Logger
import model.ConversationType
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.filter.StanzaTypeFilter
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.MessageBuilder
import org.jivesoftware.smack.packet.StanzaBuilder
import org.jivesoftware.smack.provider.ProviderManager
import org.jivesoftware.smackx.delay.packet.DelayInformation
import org.jivesoftware.smackx.hints.element.NoStoreHint
import org.jivesoftware.smackx.receipts.DeliveryReceipt
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest
import org.jxmpp.jid.impl.JidCreate
import java.util.Date
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.jvm.internal.Ref

/**
 * One-to-one and room chat: sends the messages the app writes, receives the peers' messages and
 * their receipts, and keeps the conversations in memory and in the local database. Listeners hear
 * onConversationAdded when a message goes out and onConversationChanged when one comes in; the
 * listeners of a conversation's messages hear of every change to them, receipts included.
 */
@Suppress("TooManyFunctions", "TooManyMethods")
class ChatManager(
    val contactCacheMgr: ContactCacheMgr,
    val userMgr: UserMgr,
    val webinarMgr: WebinarMgr,
    val databaseMgr: ChatDataStore,
    val configStore: ConfigStore
) : CallbackListener, ConnectionListener, ShutdownAware {

    var connection: WebSocketConnection? = null
    val conversations = ArrayItemList<Conversation>()
    val listeners: MutableSet<ConversationListener> = CopyOnWriteArraySet()
    /** Messages with a file waiting for its upload, sent in this order. */
    val pendingSendMessages = ArrayItemList<Message2>()
    val imListeners: MutableSet<ImListener> = CopyOnWriteArraySet()
    val mutex = Mutex()
    private var noStoreOnImSent = false
    private val stanzaListener = MessageStanzaListener(this)

    /** Told when a message could not be sent. */
    fun interface ImListener {
        fun onImSentFailure(conversation: Conversation)
    }

    override fun onUpdate(connection: WebSocketConnection) {
        this.connection = connection
        ProviderManager.addExtensionProvider(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE, RainbowDeliveryReceipt.Provider())
        ProviderManager.addExtensionProvider(TimestampReceiptExtension.ELEMENT, TimestampReceiptExtension.NAMESPACE, TimestampReceiptExtension.Provider())
        ProviderManager.addExtensionProvider(AckExtension.ELEMENT, AckExtension.NAMESPACE, AckExtension.Provider())
        ProviderManager.addExtensionProvider("x", "jabber:x:oob", OutOfBandExtension.Provider())
        connection.addSyncStanzaListener(stanzaListener, StanzaTypeFilter.MESSAGE)
        connection.addConnectionListener(this)
    }

    override fun onClose() {
        connection?.let {
            it.removeSyncStanzaListener(stanzaListener)
            it.removeConnectionListener(this)
        }
        connection = null
    }

    override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
        // A resumed stream keeps its conversations; a fresh one lists them again. Messages that
        // did not leave, or that no receipt acknowledged, are sent again.
        if (!resumed) refreshConversationsAsync()
        Infrastructure.InstanceHolder.getInstance().services.launch {
            conversations.snapshot().forEach { ResendMessagesJob(it, this@ChatManager).run() }
        }
    }

    override fun shutdown() {
        onClose()
        conversations.clear()
        pendingSendMessages.clear()
    }

    /** Whether the messages sent from now on carry the no-store hint. */
    fun setNoStoreOnImSent(noStore: Boolean) {
        noStoreOnImSent = noStore
    }

    private fun ownJid(): String? = connection?.user?.asBareJid()?.toString() ?: configStore.userJid

    // region conversations

    fun findConversationById(id: String?): Conversation? =
        if (id.isNullOrEmpty()) null else conversations.snapshot().firstOrNull { it.id == id }

    fun findConversation(jid: String?): Conversation? = conversations.snapshot().firstOrNull { it.jid == jid }

    /**
     * The conversation with this peer, made here if there is none; the server is asked to create
     * it when the peer is a known contact.
     */
    fun createConversation(jid: String): Conversation {
        findConversation(jid)?.let { return it }
        val conversation = Conversation()
        conversation.jid = jid
        val contact = contactCacheMgr.getContactFromJid(jid)
        conversation.contact = contact
        conversation.peerId = contact?.id
        conversation.type = ConversationType.USER
        conversation.lastUpdateTime = Date().time
        conversations.add(conversation)
        conversation.peerId?.let {
            val ref = Ref.ObjectRef<Conversation>()
            ref.element = conversation
            Infrastructure.InstanceHolder.getInstance().services.launch { ConversationCreateJob(this@ChatManager, it, ref).run() }
        }
        notifyConversationsChanged()
        return conversation
    }

    /** Holds the conversation, unless one with its jid is held already, and stores it. */
    fun addConversation(conversation: Conversation) {
        if (findConversation(conversation.jid) != null) return
        conversations.add(conversation)
        saveConversation(conversation)
    }

    /** Adds the messages stored for this conversation to those it holds. */
    fun loadConversation(conversation: Conversation) {
        val stored = runBlocking(Dispatchers.IO) { (databaseMgr as DatabaseMgr).getConversationByJid(conversation.jid) }
        stored?.messages?.snapshot()?.forEach { message ->
            if (conversation.getMessage(message.messageId) == null) conversation.messages.items.add(message)
        }
        conversation.messages.items.sortWith(MessageDateComparator())
        conversation.isLoaded = true
        conversation.refresh()
        conversation.messages.notifyChanged()
    }

    /** The conversations stored locally, added to those held. */
    fun getConversationsFromDB() {
        val stored = runBlocking(Dispatchers.IO) { (databaseMgr as DatabaseMgr).database.coreDao().deleteAllRooms() }
        stored.forEach { row ->
            if (findConversation(row.jid) == null) conversations.items.add(row.toConversation())
        }
        loadConversations(this)
    }

    fun onConversationsLoaded() {
        notifyConversationsChanged()
    }

    /** Stores the conversation row. */
    fun saveConversation(conversation: Conversation) {
        val dbMgr = databaseMgr as DatabaseMgr
        dbMgr.scope.launch { dbMgr.database.coreDao().insertContact(app.chat.ConversationDataSource.from(conversation)) }
    }

    /** Removes the conversation here and its rows from the local database. */
    fun deleteConversation(conversation: Conversation) {
        conversations.remove(conversation)
        val dbMgr = databaseMgr as DatabaseMgr
        dbMgr.scope.launch { deleteConversation(dbMgr, conversation.jid) }
        notifyConversationsChanged()
    }

    suspend fun refreshConversations() = RefreshConversationsTask(this).refresh()

    fun refreshConversationsAsync() {
        Infrastructure.InstanceHolder.getInstance().services.launch { refreshConversations() }
    }

    fun onConversationsRefreshed() {
        Logger.info(TAG, ">onConversationsRefreshed " + conversations.items.size)
    }

    fun notifyConversationsChanged() {
        conversations.notifyChanged()
    }

    /** Tells the listeners of the conversation's messages that they changed. */
    fun notifyListenersOfError(conversation: Conversation) {
        conversation.messages.notifyChanged()
    }

    // endregion

    // region sending

    /** Sends a text message to the conversation's peer. */
    fun sendMessage(conversation: Conversation, text: String) {
        val message = Message2(ownJid(), text, true)
        message.contactJid = conversation.jid
        conversation.messages.add(message)
        sendMessage(message, conversation, true)
    }

    /** Same as sendMessage: tells the peer, as a message, what this user is sending. */
    fun notifySending(conversation: Conversation?, text: String) {
        conversation?.let { sendMessage(it, text) }
    }

    /**
     * Uploads the file, then sends the text with the file attached; messages with a file go out in
     * the order they were written.
     */
    fun sendMessageToConversation(conversation: Conversation?, text: String, fileDescriptor: RainbowFileDescriptor) {
        if (conversation == null) return
        val message = Message2(ownJid(), text, true)
        message.contactJid = conversation.jid
        message.fileDescriptor = fileDescriptor
        conversation.messages.add(message)
        pendingSendMessages.add(message)
        val viewer = Viewer(conversation.peerId ?: "", if (conversation.isRoom()) Viewer.Type.ROOM else Viewer.Type.USER)
        val index = Ref.ObjectRef<Int?>()
        Infrastructure.InstanceHolder.getInstance().services.launch {
            MessageReadyToSendJob(message, viewer, index, false, this@ChatManager, conversation, true).run()
        }
    }

    /**
     * Sends the message as a chat (or groupchat) stanza asking for a receipt, with the no-store
     * hint when set and the file as out-of-band data. A message that cannot leave becomes
     * TO_RESENT.
     */
    fun sendMessage(message: Message2, conversation: Conversation, notify: Boolean) {
        val builder: MessageBuilder = StanzaBuilder.buildMessage(message.messageId)
            .to(JidCreate.from(conversation.jid))
            .ofType(if (conversation.isRoom()) Message.Type.groupchat else Message.Type.chat)
            .setBody(message.content ?: "")
        DeliveryReceiptRequest.addTo(builder)
        if (noStoreOnImSent) builder.addExtension(NoStoreHint.INSTANCE)
        message.fileDescriptor?.let {
            builder.addExtension(OutOfBandExtension(it.getFileUrl(), it.typeMime, it.fileName, it.size, it.duration))
        }
        // The listeners hear of the message before it leaves: its receipt may come back at once.
        if (notify) {
            for (listener in listeners) listener.onConversationAdded(conversation, message)
        }
        val connection = this.connection
        try {
            if (connection == null || !connection.isAuthenticated) throw IllegalStateException("not connected")
            connection.sendStanza(builder.build())
            message.deliveryState = Message2.DeliveryState.SENT
        } catch (e: Exception) {
            Logger.warn(TAG, "sendMessage failed: ${e.message}")
            message.deliveryState = Message2.DeliveryState.TO_RESENT
        }
        conversation.refresh()
        conversation.messages.notifyChanged()
        databaseMgr.setRoomSubject(conversation.jid, message)
    }

    /** Removes the message from the conversation. */
    fun removeMessage(conversation: Conversation, message: Message2) {
        conversation.messages.remove(message)
    }

    /** Removes the message from the conversation and from the local database. */
    fun deleteMessage(conversation: Conversation, message: Message2) {
        removeMessage(conversation, message)
        val dbMgr = databaseMgr as DatabaseMgr
        dbMgr.scope.launch { dbMgr.database.coreDao().deleteRoomById(message.messageId) }
    }

    /** Tells the author that the message was read, and marks it read here. */
    fun markAsRead(conversation: Conversation, message: Message2) {
        if (message.isSent || message.deliveryState == Message2.DeliveryState.READ) return
        val connection = this.connection ?: return
        try {
            val receipt = StanzaBuilder.buildMessage()
                .to(JidCreate.from(message.jid ?: conversation.jid))
                .ofType(if (conversation.isRoom()) Message.Type.groupchat else Message.Type.chat)
                .addExtension(RainbowDeliveryReceipt(message.messageId, "read", "client", null, conversation.isRoom()))
                .build()
            connection.sendStanza(receipt)
        } catch (e: Exception) {
            Logger.warn(TAG, "markAsRead failed: ${e.message}")
            return
        }
        message.deliveryState = Message2.DeliveryState.READ
        message.timestampRead = Date()
        if (conversation.unreadMessageNumber > 0) conversation.unreadMessageNumber--
        conversation.messages.notifyChanged()
        databaseMgr.setRoomSubject(conversation.jid, message)
    }

    // endregion

    // region receiving

    /**
     * A message stanza from the server: a receipt for a message this user sent, or a message from
     * a peer, which joins its conversation (made if needed) and is told to the listeners when
     * notify is set. Returns the message added, if any.
     */
    fun processMessage(msg: Message, mainId: String?, roomName: String?, notify: Boolean): Message2? {
        val receipt = msg.getExtensionElement(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE) as? DeliveryReceipt
        if (receipt != null) {
            processReceipt(receipt, msg.getExtensionElement(TimestampReceiptExtension.ELEMENT, TimestampReceiptExtension.NAMESPACE) as? TimestampReceiptExtension)
            return null
        }
        val message = convertToImMessage(msg, mainId, roomName, notify) ?: return null
        val from = message.contactJid ?: return null
        if (from == ownJid()) return null
        val conversation = findConversation(from) ?: createConversation(from)
        if (msg.type == Message.Type.groupchat) conversation.type = ConversationType.ROOM
        if (conversation.getMessage(message.messageId) != null) return null
        conversation.unreadMessageNumber++
        conversation.messages.add(message)
        conversation.refresh()
        databaseMgr.setRoomSubject(from, message)
        sendReceivedReceipt(msg, conversation)
        if (notify) {
            for (listener in listeners) listener.onConversationChanged(conversation, message)
        }
        return message
    }

    /**
     * The message a peer's stanza carries, or null when it has no body: its author (the room
     * occupant for a groupchat), its text, the server's time (else the time of a delayed delivery,
     * else now) and its file.
     */
    fun convertToImMessage(msg: Message, mainId: String?, roomName: String?, notify: Boolean): Message2? {
        val body = msg.body ?: return null
        val from = msg.from?.asBareJid()?.toString() ?: return null
        val author = if (msg.type == Message.Type.groupchat) msg.from?.resourceOrNull?.toString() else from
        val message = Message2(author, body, false)
        msg.stanzaId?.let { message.messageId = it }
        message.contactJid = from
        val timestamp = msg.getExtensionElement(TimestampReceiptExtension.ELEMENT, TimestampReceiptExtension.NAMESPACE) as? TimestampReceiptExtension
        message.date = timestamp?.date ?: DelayInformation.from(msg)?.stamp ?: Date()
        message.deliveryState = Message2.DeliveryState.RECEIVED
        (msg.getExtensionElement("x", "jabber:x:oob") as? OutOfBandExtension)?.let {
            message.fileDescriptor = Infrastructure.InstanceHolder.getInstance().fileServerMgr.createFileDescriptor(it)
        }
        return message
    }

    /** The stored messages of these peers, from the server. */
    internal suspend fun retrieveMessages(details: List<UserMessageDetailBody>): RainbowResult<List<UserMessagesResponse>> =
        RetrieveMessagesCoroutine(details, this).retrieve()

    /** Answers a receipt request with the client's received receipt. */
    private fun sendReceivedReceipt(msg: Message, conversation: Conversation) {
        if (DeliveryReceiptRequest.from(msg) == null) return
        val id = msg.stanzaId ?: return
        try {
            connection?.sendStanza(
                StanzaBuilder.buildMessage()
                    .to(msg.from)
                    .ofType(msg.type)
                    .addExtension(RainbowDeliveryReceipt(id, "received", "client", null, conversation.isRoom()))
                    .build()
            )
        } catch (e: Exception) {
            Logger.warn(TAG, "receipt not sent: ${e.message}")
        }
    }

    /**
     * A receipt for a message this user sent: the server's receipt gives SENT_SERVER_RECEIVED,
     * the peer's SENT_CLIENT_RECEIVED (or SENT_CLIENT_READ once read); a state never goes back. The
     * timestamp that comes with it is the server's time of the message. The conversation's
     * message listeners are told.
     */
    fun processReceipt(receipt: DeliveryReceipt, timestamp: TimestampReceiptExtension?) {
        for (conversation in conversations.snapshot()) {
            val message = conversation.getMessage(receipt.id) ?: continue
            val rainbowReceipt = receipt as? RainbowDeliveryReceipt
            val state = when {
                rainbowReceipt == null -> Message2.DeliveryState.SENT_CLIENT_RECEIVED
                rainbowReceipt.entity == "server" -> Message2.DeliveryState.SENT_SERVER_RECEIVED
                rainbowReceipt.event == "read" -> Message2.DeliveryState.SENT_CLIENT_READ
                else -> Message2.DeliveryState.SENT_CLIENT_RECEIVED
            }
            if (message.isSent && state.ordinal > message.deliveryState.ordinal) message.deliveryState = state
            timestamp?.date?.let { message.date = it }
            conversation.messages.notifyChanged()
            databaseMgr.setRoomSubject(conversation.jid, message)
            return
        }
    }

    // endregion

    /**
     * Adds notification-center mention actions for the kept mentions and, when notifications or
     * mentions are skipped, deletes those for previously added mentions that are no longer
     * present.
     */
    suspend fun sendMessageNotifier(message: Message2, listMentions: MutableList<Mention>, conversation: Conversation, messageBuilder: MessageBuilder, addedMentions: List<Mention>?) {
        val sharedManager = Infrastructure.InstanceHolder.getInstance()

        // Do you have mentions ?
        val finalMentions = if (message.skipMentions) emptyList<Mention>() else listMentions
        // Group conversations are keyed by room id, one-to-one ones by the conversation id; a null
        // or empty key skips adding mention actions.
        val conversationId = if (conversation.isGroup) conversation.room?.id else conversation.id
        if (finalMentions.isNotEmpty() && conversationId != null && conversationId.isNotEmpty()) {
            AddMentionsAction(
                finalMentions.map { it.jid },
                conversation.jid,
                conversationId,
                messageBuilder.stanzaId,
                message.content ?: "",
                sharedManager.notificationCenterMgr
            ).invoke()
        }

        if (message.skipNotifications || message.skipMentions) {
            val formerMentionsJids = mutableListOf<String>()
            if (addedMentions != null) {
                addedMentions.forEach { mention ->
                    val contact = sharedManager.contactCacheMgr.getContactFromJid(mention.jid)
                    // Mentions whose contact is not cached, or has no id, are left out and so
                    // never deleted.
                    contact?.id?.let { formerMentionsJids.add(mention.jid) }
                }
            }
            val deletedMentions = mutableListOf<String>()

            for (jid in formerMentionsJids) {
                // A former mention jid is marked deleted only when no kept mention has that jid; an
                // empty finalMentions marks every former jid as deleted.
                if (finalMentions.all { it.jid != jid }) {
                    deletedMentions.add(jid)
                }
            }

            // We must remove notification that disappeared
            if (deletedMentions.isNotEmpty()) {
                sharedManager.notificationCenterMgr.deleteMentionsCoroutine(
                    ArrayList(deletedMentions),
                    conversation.jid,
                    messageBuilder.stanzaId
                )
            }
        }
    }

    companion object {
        private const val TAG = "ChatMgr"
    }
}
