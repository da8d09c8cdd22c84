package app.telephony3

import featurecode.FeatureCode
import featurecode.SpeedDial
import app.capabilities.Capabilities
import app.chat.ChatDataStore
import infrastructure.Infrastructure
import lifecycle.ShutdownAware
import logging.Logger
import app.manager.CallbackListener
import app.xmpp.WebSocketConnection
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ManagementExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.GalnoLioExtension
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.provider.ProviderManager

/**
 * Registers the GalnoLioProvider and set the GalnoLioListener.
 * It allows to fetch the telephony keys from the server.
 */
class GalnoLioManager(private val keyRegistry: Capabilities, val keyStore: ChatDataStore) : ConnectionListener, CallbackListener, Capabilities.Listener, ShutdownAware {

    lateinit var connection: AbstractXMPPConnection
    private val stanzaListener: GalnoLioListener = GalnoLioListener(this)
    /**
     * Starts true, so onChanged does nothing until authenticated clears it.
     */
    private var ready = true

    init {
        val s = Infrastructure.InstanceHolder.getInstance().services
        // Both flows start eagerly in the shared services scope, but the resulting state flows are
        // not kept.
        KeysFlow(keyStore.getRoomsFlow()).stateIn(s, SharingStarted.Eagerly, emptyList())
        DevicesFlow(keyStore.getContactsFlow()).stateIn(s, SharingStarted.Eagerly, emptyList())
    }

    val telephonyKeysState = MutableStateFlow<List<FeatureCode>>(emptyList())
    val shareableKeysState = MutableStateFlow<List<SpeedDial>>(emptyList())

    /**
     * Allows to fetch the existing telephony keys and shareable keys.
     */
    fun fetchAllKeys() {
        // A zero count from the registry disables fetching entirely; ready stays unchanged.
        if (keyRegistry.count == 0) {
            Logger.info("GalnoLioMgr", "max telephony keys = 0, no fetch")
            return
        }
        Infrastructure.InstanceHolder.getInstance().services.launch {
            // The shareable keys fetch runs only after the telephony keys fetch completes.
            fetchTelephonyKeysCoroutine()
            fetchShareableKeysCoroutine()
            // Set only after both fetches finish, so a failure in either leaves ready false for a
            // later onChanged to retry.
            ready = true
        }
    }

    /**
     * Registers the telephony keys provider and pass the connection.
     * @param connection
     */
    override fun onUpdate(connection: WebSocketConnection) {
        this.connection = connection
        // Provider registration is global through ProviderManager, not per connection, and is
        // undone in onClose.
        ProviderManager.addExtensionProvider("telephony-key", "jabber:iq:configuration", ManagementExtension.Provider<GalnoLioExtension>(GalnoLioExtension::class.java))
        // Sync listener for normal-type messages; removed in onClose.
        this.connection.addSyncStanzaListener(stanzaListener, MessageTypeFilter.NORMAL)
        this.connection.addConnectionListener(this)
        // Registers this as the registry listener, so onChanged can trigger a retry.
        keyRegistry.setPresence(this)
    }

    /**
     * Requests for telephony keys if the connection was not resumed.
     * @param connection
     * @param resumed
     */
    override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
        if (resumed) return
        // Cleared before fetching so onChanged retries until a fetch completes.
        ready = false
        fetchAllKeys()
    }

    /**
     * Fetches the telephony keys again if the last fetch has not completed.
     */
    override fun onChanged() {
        if (!ready) fetchAllKeys()
    }

    override fun shutdown() {}

    /**
     * Unregister the provider and unregister the connection change listener.
     */
    override fun onClose() {
        // Guards against onClose arriving before onUpdate ever set the connection.
        if (::connection.isInitialized) {
            ProviderManager.removeExtensionProvider("telephony-key", "jabber:iq:configuration")
            connection.removeSyncStanzaListener(stanzaListener)
            connection.removeConnectionListener(this)
        }
        // Runs even when no connection was set.
        keyRegistry.applyPresence(this)
    }
}
