/*
 * Tracks the user's ACD agent state across XMPP connections. onUpdate registers the agent
 * extension provider, a stanza listener and itself as connection listener on each new connection,
 * and onClose removes them; after each authentication that does not resume a session,
 * FetchAcdStatus reads the status again. handleAgentStatus stores a status and its ids and, for an
 * agent in a group, launches the group-details fetch.
 */
package app.manager

import app.acd.AcdStatus
import app.capabilities.Capabilities
import app.user.UserMgr
import app.xmpp.WebSocketConnection
import com.torvitec.infra.xmpp.packetextension.telephony.AcdAgentExtension
import infrastructure.Infrastructure
import kotlinx.coroutines.launch
import lifecycle.ShutdownAware
import logging.Logger
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.provider.ProviderManager
import rest.telephony.hybrid.AcdAgentStatus
import rest.telephony.hybrid.AcdGroupStatusResponse

/**
 * Keeps the user's ACD (call distribution) agent status: fetched after each fresh login and
 * updated by "acdagent" messages; the company's CCD policy is set on it by the management listener.
 */
class AcdManager(val userMgr: UserMgr, val capabilities: Capabilities) : CallbackListener, ConnectionListener, ShutdownAware {
    var connection: AbstractXMPPConnection? = null
    /**
     * One listener instance, so onClose removes exactly what onUpdate added.
     */
    private val stanzaListener = AcdStanzaListener(this)

    var status: AcdAgentStatus? = null
    @JvmField
    var groupStatus: AcdGroupStatusResponse? = null
    var agentId: String = ""
    var groupId: String = ""

    // CCD policy of the company
    var onDndCcdWithdraw = false
    var onBusyCcdWithdraw = false
    var withdrawReason = 0
    var ignoreVoipCalls = false

    /**
     * Connected-ACD state read before a group call is deflected (CallConnection). No message or
     * REST answer of this version carries it, so it stays UNKNOWN unless set.
     */
    var connectedACDIState: AcdStatus.State = AcdStatus.State.UNKNOWN

    /**
     * False while no status is known.
     */
    fun isWithdrawn(): Boolean = status?.state == AcdAgentStatus.AgentState.WITHDRAWN

    fun setGroupStatus(groupStatus: AcdGroupStatusResponse?) {
        this.groupStatus = groupStatus
    }

    /**
     * Keeps the new status and, when the agent is in a group, fetches that group's details.
     */
    fun handleAgentStatus(status: AcdAgentStatus) {
        Logger.debug(TAG, ">handleAgentStatus ${status.state}")
        this.status = status
        // Null ids become empty strings, so agentId and groupId are never null.
        agentId = status.agentId.orEmpty()
        groupId = status.currentGroupId.orEmpty()
        if (groupId.isNotEmpty()) {
            Infrastructure.InstanceHolder.getInstance().services.launch {
                AcdFetchGroupDetailsCoroutine(this@AcdManager).execute()
            }
        }
    }

    override fun onUpdate(connection: WebSocketConnection) {
        this.connection = connection
        // ProviderManager is process-wide, so the provider applies to every connection until
        // onClose removes it.
        ProviderManager.addExtensionProvider(AcdAgentExtension.ELEMENT, AcdAgentExtension.NAMESPACE, AcdAgentExtensionProvider())
        // Sync listeners run in order on Smack's stanza-processing thread, here for normal and
        // headline messages only.
        connection.addSyncStanzaListener(stanzaListener, MessageTypeFilter.NORMAL_OR_HEADLINE)
        connection.addConnectionListener(this)
    }

    override fun authenticated(connection: XMPPConnection?, resumed: Boolean) {
        // A resumed stream keeps the server's session state, so the status is fetched only after a
        // fresh login.
        if (!resumed) {
            Infrastructure.InstanceHolder.getInstance().services.launch {
                FetchAcdStatus(this@AcdManager).fetchAcdStatus()
            }
        }
    }

    override fun shutdown() {
        // agentId, groupId, the CCD policy and connectedACDIState are left as they are.
        status = null
        groupStatus = null
    }

    override fun onClose() {
        // Does nothing when no connection was ever set.
        connection?.let {
            ProviderManager.removeExtensionProvider(AcdAgentExtension.ELEMENT, AcdAgentExtension.NAMESPACE)
            it.removeSyncStanzaListener(stanzaListener)
            it.removeConnectionListener(this)
        }
    }

    private companion object {
        const val TAG = "AcdMgr"
    }
}
