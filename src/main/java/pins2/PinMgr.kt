/*
 * Keeps a per-peer cache of pinned messages and tells registered PinsListener objects when it
 * changes. ChatManager conversation events refresh cached pins whose messageId matches an incoming
 * message. onUpdate wires a PinPacketListener into the XMPP connection, so pushed pin stanzas edit
 * the same peerPins list. authenticated marks every cached entry loaded = true, which
 * getPinnedMessagesInConversation reads as a signal to refetch instead of serving the cache.
 * onClose undoes the onUpdate registrations, but only once a connection has been set.
 */
package pins2

import com.torvitec.infra.xmpp.packetextension.pin.JsonContentExtension
import com.torvitec.infra.xmpp.packetextension.pin.PinExtension
import app.manager.CallbackListener
import app.manager.ChatManager
import app.manager.Conversation
import app.manager.Message2
import app.pin.PinMessage
import app.tasks.resolveTasksIfNeeded
import app.xmpp.WebSocketConnection
import lifecycle.ShutdownAware
import infrastructure.ConversationListener
import infrastructure.Infrastructure
import infrastructure.PinsListener
import kotlinx.coroutines.launch
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.filter.OrFilter
import org.jivesoftware.smack.provider.ProviderManager
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

@Suppress("unused")
class PinManager(chatManager: ChatManager) : CallbackListener, ConnectionListener, ShutdownAware {

    /**
     * Set only by onUpdate; onClose checks isInitialized before using it because it may never have
     * been assigned.
     */
    lateinit var connection: AbstractXMPPConnection

    val packetListener = PinPacketListener(this)
    /**
     * Shared with PinPacketListener and getPinnedMessagesInConversation, which read, add and
     * remove entries from different callers; the copy-on-write list lets them iterate without
     * locking while entries change.
     */
    val peerPins = CopyOnWriteArrayList<PeerPins>()
    val listeners = CopyOnWriteArraySet<PinsListener>()

    init {
        chatManager.listeners.add(
            object : ConversationListener {
                override fun onConversationChanged(conversation: Conversation, message: Message2) {
                    updatePinnedMessage(conversation, message)
                }

                // When a conversation appears, each cached pin of that peer whose messageId
                // matches the message goes through resolveTasksIfNeeded, and MemberPairCallback
                // receives that pin with its PeerPins entry.
                override fun onConversationAdded(conversation: Conversation, message: Message2) {
                    peerPins.firstOrNull { it.peerId == conversation.peerId }?.let { peerPins ->
                        for (pin in peerPins.pins) {
                            if (pin.messageId == message.messageId) {
                                resolveTasksIfNeeded(
                                    listOf(pin),
                                    jid = conversation.jid,
                                    onDone = MemberPairCallback(this@PinManager, peerPins, pin),
                                )
                            }
                        }
                    }
                }
            },
        )
    }

    /**
     * Both arguments are ignored: every listener gets a bare onPinsChanged, so listeners must
     * re-read peerPins themselves.
     */
    fun notifyPinsChanged(peerId: String, pinId: String?) {
        listeners.forEach { it.onPinsChanged() }
    }

    /**
     * Does nothing if the peer has no cached entry; otherwise the entry is dropped first, so the
     * launched fetch finds none and issues a fresh server request.
     */
    fun reloadPinsFromConversation(conversation: Conversation) {
        peerPins.firstOrNull { it.peerId == conversation.peerId }?.let {
            peerPins.remove(it)
            Infrastructure.InstanceHolder.getInstance().services.launch {
                getPinnedMessagesInConversation(conversation)
            }
        }
    }

    /**
     * Attaches the message to every matching pin and notifies once per match, so two pins sharing
     * one messageId trigger two notifications.
     */
    fun updatePinnedMessage(conversation: Conversation, message: Message2) {
        peerPins.firstOrNull { it.peerId == conversation.peerId }?.let { peerPins ->
            for (pin in peerPins.pins) {
                if (pin.messageId == message.messageId) {
                    pin.message = message
                    pin.isMessageLoaded = true
                    notifyPinsChanged(peerPins.peerId, pin.id)
                }
            }
        }
    }

    override fun onUpdate(connection: WebSocketConnection) {
        this.connection = connection

        // These providers make the pin and JSON content elements parse into PinExtension and
        // JsonContentExtension, the types PinPacketListener casts them to.
        ProviderManager.addExtensionProvider("pin", "jabber:iq:configuration", PinExtension.Provider())
        ProviderManager.addExtensionProvider("content", "urn:xmpp:json:0", JsonContentExtension.Provider())

        connection.addConnectionListener(this)
        // Only normal, chat and groupchat messages reach the packet listener.
        connection.addSyncStanzaListener(packetListener, OrFilter(MessageTypeFilter.NORMAL_OR_CHAT, MessageTypeFilter.GROUPCHAT))
    }

    override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
        // After a login or resumption every cached entry is flagged loaded = true, which
        // getPinnedMessagesInConversation treats as stale and refetches on its next call for that
        // peer.
        for (pp in peerPins) {
            pp.loaded = true
        }
    }

    override fun shutdown() {
        listeners.clear()
    }

    override fun onClose() {
        if (::connection.isInitialized) {
            ProviderManager.removeExtensionProvider("pin", "jabber:iq:configuration")
            ProviderManager.removeExtensionProvider("content", "urn:xmpp:json:0")

            connection.removeConnectionListener(this)
            connection.removeSyncStanzaListener(packetListener)
        }
    }

    /**
     * As an inner class it is built only through a PinManager instance, as the fetch extension
     * does. pins holds the passed ArrayList itself, not a copy, and loaded starts false, meaning
     * the cache is served as it is.
     */
    inner class PeerPins(
        @JvmField
        val peerId: String,
        pins: ArrayList<PinMessage>,
    ) {
        val pins: MutableList<PinMessage> = pins
        var loaded: Boolean = false
    }
}
