/*
 * Tracks per-room poll state for an XMPP connection. On each connection update it registers
 * parsers for four poll-related extensions and attaches one stanza listener. onClose removes both
 * from the last connection it saw. Poll data lives in a shared per-room list that
 * fetchPollCoroutine reads, and registered listeners are told when it changes.
 */
package app.poll

import lifecycle.ShutdownAware
import logging.Logger
import app.manager.CallbackListener
import app.xmpp.WebSocketConnection
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ManagementExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.PollExtension
import com.torvitec.infra.xmpp.packetextension.room.PollIdExtension
import com.torvitec.infra.xmpp.packetextension.room.PollInfoExtension
import com.torvitec.infra.xmpp.packetextension.room.RoomIdExtension
import list.ListChangeListener
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.filter.OrFilter
import org.jivesoftware.smack.provider.ProviderManager

class PollManager :
    CallbackListener,
    ShutdownAware {
    /**
     * Set by onUpdate and read by onClose; while it is still null, onClose does nothing.
     */
    private var activeConnection: AbstractXMPPConnection? = null
    /**
     * Built once with this manager, so the same instance added in onUpdate can be removed in
     * onClose.
     */
    private val stanzaListener = PollStanzaListener(this)

    /**
     * Internal so that fetchPollCoroutine can search it by roomId; find returns the first entry
     * for a room.
     */
    internal val polls: MutableList<RoomPolls> = mutableListOf()

    /**
     * Called back after a poll deletion; emptied by shutdown.
     */
    val listeners: MutableList<ListChangeListener> = ArrayList()

    override fun onUpdate(connection: WebSocketConnection) {
        activeConnection = connection
        // Providers are registered globally by element name and namespace, which is why onClose
        // removes them with the same four pairs.
        ProviderManager.addExtensionProvider(
            "room-id",
            "jabber:client",
            RoomIdExtension.Provider()
        )
        ProviderManager.addExtensionProvider(
            "poll-id",
            "jabber:client",
            PollIdExtension.Provider()
        )
        ProviderManager.addExtensionProvider(
            "poll-info",
            "urn:xmpp:polling:0",
            PollInfoExtension.Provider()
        )
        ProviderManager.addExtensionProvider(
            "poll",
            "jabber:iq:configuration",
            ManagementExtension.Provider(PollExtension::class.java)
        )

        // Accepts normal, chat and group-chat messages, so the listener sees polls from one-to-one
        // and room traffic.
        val f = OrFilter(MessageTypeFilter.NORMAL_OR_CHAT, MessageTypeFilter.GROUPCHAT)
        connection.addSyncStanzaListener(stanzaListener, f)
    }

    /**
     * Ends by notifying every registered listener that the poll list changed.
     */
    fun deletePollInternal(
        pollId: String,
        roomId: String
    ) {
        Logger.debug("PollMgr", ">deletePollInternal")
        val roomPolls = polls.find { it.roomId == roomId }
        listeners.forEach { it.onListChanged() }
    }

    /**
     * One room's polls, plus whether the user moderates it; roomId and the list may be null.
     */
    data class RoomPolls(
        val roomId: String?,
        val isUserModerator: Boolean,
        val pollsList: List<PollQuestion>?
    )

    /**
     * Only clears listeners; extension providers and the stanza listener are left for onClose.
     */
    override fun shutdown() {
        listeners.clear()
    }

    override fun onClose() {
        activeConnection?.run {
            ProviderManager.removeExtensionProvider(
                "room-id",
                "jabber:client"
            )
            ProviderManager.removeExtensionProvider(
                "poll-id",
                "jabber:client"
            )
            ProviderManager.removeExtensionProvider(
                "poll-info",
                "urn:xmpp:polling:0"
            )
            ProviderManager.removeExtensionProvider(
                "poll",
                "jabber:iq:configuration"
            )

            // Removed from the same connection it was added to in onUpdate.
            removeSyncStanzaListener(stanzaListener)
        }
    }
}
