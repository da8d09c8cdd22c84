/*
 * Receives alert headline messages on the current connection and holds groups of alerts. onUpdate
 * stores the connection, attaches the dispatcher for headline messages and registers the alert
 * extension provider. onClose undoes both. shutdown only clears the alert groups. The dispatcher
 * is built in init, so it exists before onUpdate attaches it.
 */
package app.manager

import lifecycle.ShutdownAware
import app.capabilities.StanzaDispatcher
import app.xmpp.WebSocketConnection
import com.torvitec.infra.xmpp.packetextension.alerts.AlertEventExtension
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.provider.ProviderManager

class AlertMgr : CallbackListener, ShutdownAware {
    /**
     * Groups of alert
     */
    @JvmField
    val alerts: ArrayList<AlertGroup?> = ArrayList()
    val alertListener: StanzaDispatcher
    var connection: AbstractXMPPConnection? = null
    override fun onUpdate(connection: WebSocketConnection) {
        this.connection = connection
        this.connection!!.addAsyncStanzaListener(alertListener, MessageTypeFilter.HEADLINE)
        ProviderManager.addExtensionProvider(
            "alert",
            "http://www.incident.com/cap/1.0",
            AlertEventExtension.Provider()
        )
    }

    override fun shutdown() {
        alerts.clear()
    }

    /**
     * Listener and provider are removed only if onUpdate has stored a connection; the stored
     * connection is kept.
     */
    override fun onClose() {
        if (connection != null) {
            connection!!.removeAsyncStanzaListener(alertListener)
            ProviderManager.removeExtensionProvider(
                "alert",
                "http://www.incident.com/cap/1.0"
            )
        }
    }

    init {
        this.alertListener = StanzaDispatcher(this, 1)
    }
}
