package app.room.container

import app.chat.ChatDataStore
import app.manager.CallbackListener
import app.network.api.RetrofitBuilder
import app.room2.RoomManager
import app.xmpp.WebSocketConnection
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ManagementExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.RoomsContainerExtension
import infrastructure.Infrastructure
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import logging.Logger
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.provider.ProviderManager

/**
 * Owns the container list and hooks the container listener into each new XMPP connection.
 */
class RoomContainerMgr(
    val session: ChatDataStore,
    val database: RoomManager,
) : CallbackListener, ConnectionListener {

    lateinit var xmppConnection: AbstractXMPPConnection
    /**
     * Started eagerly on the services scope, so it collects from construction; it reads empty
     * until the store first emits and always holds the store's list sorted by name.
     */
    val containers: StateFlow<List<Container>> =
        session.containersFlow
            .map { it.sortedWith(NameComparator()) }
            .stateIn(
                scope = Infrastructure.InstanceHolder.getInstance().services,
                started = SharingStarted.Eagerly,
                initialValue = emptyList(),
            )

    private val stanzaListener = RoomContainerListener(this)

    /**
     * The connection is stored first because the registrations below and the cleanup in onClose
     * use it. The provider is registered process-wide for the element and namespace, letting
     * message parsing yield the container extension.
     */
    override fun onUpdate(connection: WebSocketConnection) {
        this.xmppConnection = connection

        ProviderManager.addExtensionProvider(
            "roomscontainer",
            "jabber:iq:configuration",
            ManagementExtension.Provider(RoomsContainerExtension::class.java)
        )

        xmppConnection.addSyncStanzaListener(stanzaListener, MessageTypeFilter.NORMAL)
        xmppConnection.addConnectionListener(this)
    }

    override fun authenticated(connection: XMPPConnection?, resumed: Boolean) {
        // A resumed stream keeps its session, so only a fresh login refetches.
        if (resumed) return

        // Fetching data
        // get containers
        Infrastructure.InstanceHolder.getInstance().services.launch {
            Logger.error(TAG, ">fetchContainers limit=300, offset=0, sortOrder=1")
            // Requests one page of up to 300 containers from offset 0; a failed result is dropped
            // and the current list is left as it is.
            val result = RetrofitBuilder.logService.fetchContainers(
                limit = 300,
                offset = 0,
                sortOrder = 1
            )

            if (result.isSuccess) {
                val fetched = result.value
                // A null payload is stored as an empty list.
                session.setContacts(fetched.orEmpty())
            }
        }
    }

    override fun onClose() {
        // Guards the lateinit field, which would throw if onClose ran before any onUpdate.
        if (::xmppConnection.isInitialized) {
            ProviderManager.removeExtensionProvider("roomscontainer", "jabber:iq:configuration")
            xmppConnection.removeSyncStanzaListener(stanzaListener)
            xmppConnection.removeConnectionListener(this)
        }
    }

    companion object {
        private const val TAG = "RoomContainerMgr"

        class NameComparator : Comparator<Container> {
            override fun compare(left: Container, right: Container): Int {
                // Ignores case, so "alpha" sorts before "Beta"; sortedWith is stable, so equal
                // names keep their incoming order.
                return String.CASE_INSENSITIVE_ORDER.compare(left.name, right.name)
            }
        }
    }
}
