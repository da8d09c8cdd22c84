/*
 * Tracks the user's TV devices. On each new connection it registers a parser for the rainbowTV
 * extension and a listener for normal-type messages, and fetchAllTvDevices refreshes the device
 * list through a background coroutine. onClose undoes both registrations, and shutdown empties the
 * list.
 */
package app.manager

import contact.ContactCacheMgr
import infrastructure.Infrastructure
import kotlinx.coroutines.launch
import lifecycle.ShutdownAware
import list.ArrayItemList
import com.torvitec.app.tv.TvDevice
import app.user.UserMgr
import app.xmpp.WebSocketConnection
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ManagementExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.RainbowTvExtension
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.provider.ProviderManager

class TvDevicesManager(
    private val connectionFactory: UserMgr,
    @JvmField
    val config: ContactCacheMgr
) : CallbackListener, ShutdownAware {

    private val listener = RainbowTvListener(this)
    private var connection: AbstractXMPPConnection? = null
    val listeners: ArrayItemList<TvDevice> = ArrayItemList()

    override fun onUpdate(connection: WebSocketConnection) {
        this.connection = connection
        // The provider is registered with Smack's static ProviderManager, so rainbowTV elements in
        // namespace jabber:iq:configuration are parsed as RainbowTvExtension before the listener
        // sees them.
        ProviderManager.addExtensionProvider(
            "rainbowTV",
            "jabber:iq:configuration",
            ManagementExtension.Provider(RainbowTvExtension::class.java)
        )
        connection.addSyncStanzaListener(this.listener, MessageTypeFilter.NORMAL)
    }

    /** Replaces the device list with the user's associated devices from the server (after each sign-in). */
    fun fetchAllTvDevices() {
        Infrastructure.InstanceHolder.getInstance().services.launch {
            // Uses an empty account id when the user has none.
            FetchAllTvDevicesCoroutine(connectionFactory.user.id.orEmpty(), this@TvDevicesManager).fetch()
        }
    }

    override fun shutdown() {
        listeners.clear()
    }

    override fun onClose() {
        // Unregistration happens only if onUpdate has stored a connection.
        connection?.run {
            ProviderManager.removeExtensionProvider("rainbowTV", "jabber:iq:configuration")
            removeSyncStanzaListener(listener)
        }
    }


}
