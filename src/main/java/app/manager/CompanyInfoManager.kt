/*
 * Keeps the user's company data and its change listeners, and tells the server over XMPP whether
 * this client wants company monitoring. A new connection is stored and registered for connection
 * events. Each fresh, non-resumed authentication sends an enable request, and onClose unregisters
 * and sends a disable request. Company data is refreshed on a background coroutine that updates
 * dataStore, and dataStore in turn decides whether monitoring requests are sent at all.
 */
package app.manager

import contact.ContactCacheMgr
import lifecycle.ShutdownAware
import list.ArrayItemList
import logging.Logger
import app.lifecycle.ResourceProvider
import app.status.Company
import app.xmpp.WebSocketConnection
import infrastructure.Infrastructure
import kotlinx.coroutines.launch
import com.torvitec.infra.xmpp.packetextension.monitoring.MonitoringRequestIQ
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.packet.IQ

class CompanyInfoManager(
    val contactCache: ContactCacheMgr,
    val resourceProvider: ResourceProvider
) : CallbackListener, ShutdownAware, ConnectionListener {

    val listeners: ArrayItemList<Company> = ArrayItemList()
    val dataStore: Company = Company()
    private var connection: AbstractXMPPConnection? = null

    override fun onUpdate(connection: WebSocketConnection) {
        this.connection = connection
        connection.addConnectionListener(this)

    }

    override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
        if (!resumed) {
            sendMonitoringRequest(true)
        }
    }

    /**
     * Let the portal aware of our presence
     *
     * @param enabled true to enable, false to disable
     */
    fun sendMonitoringRequest(enabled: Boolean) {
        // Nothing is sent unless a connection is stored, that connection is authenticated, and the
        // company data has monitoring enabled. A send failure is logged and not rethrown.
        connection.takeIf {
            it?.isAuthenticated == true
                && dataStore.isMonitoringEnabled
        }?.run {
            val companyId = dataStore.id
            val request = MonitoringRequestIQ(
                if (enabled) "enable" else "disable",
                MONITORING_NAMESPACE
            ).apply {
                this.companyId = companyId
                type = IQ.Type.set
            }
            try {
                connection?.sendStanza(request)
            } catch (e: Exception) {
                Logger.error(TAG, "sendMonitoringIQ enable='$enabled' failure: ", e)
            }
        }
    }

    fun refreshMyCompanyInfo() {
        Infrastructure.InstanceHolder.getInstance().services.launch {
            RefreshCompanyInfoCoroutine(this@CompanyInfoManager).refresh()
        }
    }

    override fun shutdown() {
        listeners.clear()
    }

    override fun onClose() {
        // The disable request goes out only if the connection is still authenticated at this
        // point.
        connection?.run {
            removeConnectionListener(this@CompanyInfoManager)
            sendMonitoringRequest(false)
        }
    }

    private companion object {
        const val TAG = "CompanyInvitationMgr"
        const val MONITORING_NAMESPACE = "urn:xmpp:monitoring:0"
    }
}
