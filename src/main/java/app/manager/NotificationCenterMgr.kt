/*
 * Connects a notification center to an XMPP connection. onUpdate stores the connection, listens
 * for connection events, registers the notificationcenter extension parser and adds a listener for
 * normal and chat messages; onClose undoes these. items holds Notification2 entries.
 */
package app.manager

import com.torvitec.infra.xmpp.packetextension.managementreceipt.ManagementExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.NotificationCenterExtension
import infrastructure.Infrastructure
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import list.ArrayItemList
import app.notificationcenter.Notification2
import app.lifecycle.ResourceProvider
import app.xmpp.WebSocketConnection
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.provider.ProviderManager

class NotificationCenterMgr(val context: ResourceProvider) : CallbackListener, ConnectionListener {

    var connection: AbstractXMPPConnection? = null
    private val stanzaListener: NotificationStanzaListener
    val items: ArrayItemList<Notification2>

    init {
        this.stanzaListener = NotificationStanzaListener(this)
        this.items = ArrayItemList()
    }

    override fun authenticated(connection: XMPPConnection?, resumed: Boolean) {
        // Runs after every authentication, including resumed streams, on the shared services
        // scope.
        Infrastructure.InstanceHolder.getInstance().services.launch {
            fetchAllNotificationsCoroutine()
        }
    }

    override fun onUpdate(connection: WebSocketConnection) {
        this.connection = connection
        connection.addConnectionListener(this)
        ProviderManager.addExtensionProvider("notificationcenter", "jabber:iq:configuration", ManagementExtension.Provider(NotificationCenterExtension::class.java))
        connection.addSyncStanzaListener(stanzaListener, MessageTypeFilter.NORMAL_OR_CHAT)
    }

    override fun onClose() {
        // With no stored connection, only the global provider removal takes effect.
        connection?.removeConnectionListener(this)
        ProviderManager.removeExtensionProvider("notificationcenter", "jabber:iq:configuration")
        connection?.removeSyncStanzaListener(stanzaListener)
    }
}
