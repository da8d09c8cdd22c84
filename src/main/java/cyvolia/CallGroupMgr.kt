/*
 * Keeps the user's call groups in memory and reloads them over REST each time the XMPP connection
 * authenticates. onUpdate must run first: it stores the connection, registers the group and
 * supervision extension providers, and adds this object as connection, contact and stanza
 * listener; onClose undoes that. On authentication, onConnectionReady picks a path by user type:
 * retrieveGroups for BribeVik users, or retrieveOxeGroups plus supervision settings for the
 * others. Each path resolves member contacts before it notifies GroupListener instances. The
 * retrieving flag is shared by both paths, so a second retrieval cannot start while one is
 * pending.
 */
package cyvolia

import app.routing.RoutingManager
import com.torvitec.infra.xmpp.packetextension.telephony.CallGroupExtension
import com.torvitec.infra.xmpp.packetextension.telephony.CallGroupExtensionNotification
import com.torvitec.infra.xmpp.packetextension.telephony.SupervisionGroupExtension
import com.torvitec.infra.xmpp.packetextension.telephony.SupervisionSettingsExtension
import app.user.UserMgr
import app.capabilities.Capabilities
import app.handlers.VoicemailMgr
import app.handlers.fetchCyvoLiaVoicemailCounter
import contact.Contact
import contact.PresenceStatus
import infrastructure.Infrastructure
import app.network.api.RetrofitBuilder
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import app.manager.CallbackListener
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.filter.OrFilter
import org.jivesoftware.smack.provider.ProviderManager
import app.xmpp.WebSocketConnection
import logging.Logger
import com.torvitec.infra.xmpp.packetextension.supervision.SupervisionExtension
import com.torvitec.infra.xmpp.packetextension.supervision.SupervisionTagExtension
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import lifecycle.ShutdownAware

class CallGroupMgr(val session: UserMgr,
                   private val repository: VoicemailMgr,
                   private val capabilities: Capabilities,
                   private val routingMgr: RoutingManager) :
    ConnectionListener, Contact.Listener, CallbackListener, ShutdownAware
{
    // Must be true before authentication, or onConnectionReady retrieves nothing.
    @JvmField
    var started: Boolean = false
    // Null until the first successful retrieval; a later retrieval replaces the whole list, so the
    // BribeVik and Oxe paths overwrite each other's groups.
    private var groups: List<CallGroup>? = null
    private lateinit var connection: AbstractXMPPConnection
    // Set when a retrieval is launched and cleared once its response is handled; while it is set,
    // either retrieval call returns without doing anything.
    private var retrieving = false

    // Notification iterates a snapshot of this copy-on-write set, so listeners can be added or
    // removed during a callback, and each listener is held at most once.
    private val listeners = CopyOnWriteArraySet<GroupListener>()

    // A single worker thread handles contact updates one at a time, in the order they arrive.
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    // One instance is kept so that onClose removes the same listener that onUpdate added.
    private val stanzaListener = CallGroupStanzaListener(this)

    // onGroupsRetrieved fires after the generic list or the supervision settings load;
    // onOxeGroupsRetrieved fires only when an Oxe retrieval finds at least one enabled group.
    interface GroupListener {
        fun onGroupsRetrieved()
        fun onOxeGroupsRetrieved()
    }


    // Linear scan that returns the first group with a matching id; it returns null when the id is
    // null, when no list has been retrieved yet, or when no group matches.
    fun getGroupById(groupId: String?): CallGroup? {
        if (groupId == null) {
            Logger.warn(TAG, ">getGroupById groupId is null >return")
            return null
        }
        groups?.forEach {
            if (it.id == groupId) {
                return it
            }
        }
        return null
    }

    fun notifyListeners() {
        listeners.forEach { it.onGroupsRetrieved() }
    }

    // Sets connection, which onClose checks with isInitialized; the providers are registered
    // globally in ProviderManager and stay there until onClose removes them.
    override fun onUpdate(connection: WebSocketConnection) {
        this.connection = connection
        session.user.addListener(this)
        ProviderManager.addExtensionProvider("rvcpgroup", "jabber:iq:configuration", CallGroupExtension.Provider())
        ProviderManager.addExtensionProvider("rvcpgroup", "urn:xmpp:group:notification:0", CallGroupExtensionNotification.Provider())
        ProviderManager.addExtensionProvider("supervisiongroup", "jabber:iq:configuration", SupervisionGroupExtension.Provider())
        ProviderManager.addExtensionProvider("supervisionsettings", "jabber:iq:configuration", SupervisionSettingsExtension.Provider())
        // The supervision state of calls (Jingle messages: a tag element, or the bare supervision element).
        ProviderManager.addExtensionProvider(SupervisionTagExtension.ELEMENT, SupervisionTagExtension.NAMESPACE, SupervisionTagExtension.Provider())
        ProviderManager.addExtensionProvider(SupervisionExtension.ELEMENT, SupervisionExtension.NAMESPACE, SupervisionExtension.Provider())

        // The synchronous stanza listener only receives headline, normal and groupchat messages,
        // in the order the connection processes them.
        this.connection.addConnectionListener(this)
        this.connection.addSyncStanzaListener(stanzaListener, OrFilter(
                MessageTypeFilter.HEADLINE, MessageTypeFilter.NORMAL, MessageTypeFilter.GROUPCHAT))
    }

    fun notifyGroupsReady() {
        listeners.forEach { }
    }

    // Both a new login and a resumed stream end up here, so the groups are fetched again on every
    // authentication.
    override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
        onConnectionReady()
    }

    fun onConnectionReady() {
        if (started) {
            // BribeVik users only get the generic group list; supervision groups, Oxe groups and
            // supervision settings are skipped.
            if (session.user.isBribeVikUser) {
                retrieveGroups()
                return
            }
            retrieveOxeGroups()
            // Supervision settings load in their own coroutine, in parallel with the Oxe groups
            // and outside the retrieving guard.
            Infrastructure.InstanceHolder.getInstance().services.launch {
                retrieveSupervisionSettings()
            }
        }
    }


    // Returns at once for users who are not BribeVik users, and also while another retrieval is
    // pending.
    private fun retrieveGroups() {
        if (!session.user.isBribeVikUser) {
            return
        }

        if (!retrieving) {
            retrieving = true
            Infrastructure.InstanceHolder.getInstance().services.launch {
                val response = RetrofitBuilder.groupService.getGroups()
                // An error only clears the flag; the stored list stays as it was.
                if (response.error != null) {
                    Logger.error(
                        TAG,
                        "Impossible to retrieve user groups")
                    retrieving = false
                }
                if (response.isSuccess) {
                    Logger.info(TAG, "Retrieve user groups success")
                    // The list must be stored before the loop, because FetchBlockedNumbersTask
                    // finds its group through getGroupById.
                    groups = response.value
                    var fetchCyvoLiaVoicemailCounterRequired = false
                    groups!!.forEach {
                        resolveContact(it)
                        // coroutineScope suspends until the task finishes, so blocked numbers are
                        // fetched one group at a time, in list order.
                        coroutineScope {
                            FetchBlockedNumbersTask(this@CallGroupMgr, it.id).run()
                        }
                        fetchCyvoLiaVoicemailCounterRequired = true
                    }
                    retrieving = false
                    // An empty list still replaces the old groups, but it notifies no listener and
                    // fetches no voicemail counter.
                    if (groups!!.isNotEmpty()) {
                        notifyListeners()

                        if (fetchCyvoLiaVoicemailCounterRequired) {
                            fetchCyvoLiaVoicemailCounter(repository)
                        }
                    }
                }
            }
        }
    }

    // The response body is not kept: success only fires onGroupsRetrieved, and an error is only
    // logged.
    private suspend fun retrieveSupervisionSettings() {
        val response = RetrofitBuilder.supervisorService.getSupervisionSettings()
        if (response.isSuccess) {
            notifyListeners()
        }
        response.error?.let { Logger.error(TAG, "Impossible to retrieve supervision settings") }
    }

    fun retrieveOxeGroups() {

        if (!retrieving) {
            retrieving = true
            Infrastructure.InstanceHolder.getInstance().services.launch {
                // A missing user id is sent as an empty string.
                val response = RetrofitBuilder.supervisorService.getSupervisionGroups(session.user.id.orEmpty())
                if (response.error != null) {
                    Logger.error(
                        TAG,
                        "Impossible to retrieve Oxe user groups")
                    retrieving = false
                }
                if (response.isSuccess) {
                    Logger.info(TAG, "Retrieve Oxe user groups success")
                    groups = response.value
                    var hasMutualAidGroup = false
                    var hasEnabledGroup = false
                    // Each group takes the first branch that matches, so an enabled group is
                    // handled as enabled even if its type is mutual_aid; a group that matches
                    // neither branch keeps its members unresolved.
                    groups!!.forEach { oxeGroup ->
                        when {
                            oxeGroup.isEnabledGroup() -> {
                                hasEnabledGroup = true
                                // Contacts are resolved before the manager lookup below, which
                                // reads member.contact.
                                resolveContact(oxeGroup)
                                if (session.user.isBribeVikUser || capabilities.isOnline) {
                                    // The assistant check covers every enabled group, not only
                                    // this one. If any of them gives the user that role, this
                                    // group's leader or manager is looked up; for example, primary
                                    // number 1234 leads to
                                    // retrieveManagerForwardStatus("tel_1234").
                                    val enabledGroups = groups?.filter { it.isEnabledGroup() }

                                    if (!enabledGroups.isNullOrEmpty()) {

                                        val isAssistant = enabledGroups.firstOrNull {
                                            it.settings.roles.contains("assistant")
                                        }

                                        isAssistant?.let {
                                            // firstOrNull gives null when no member has the
                                            // leader or manager role, and then no forward
                                            // status is retrieved.
                                            oxeGroup.members.firstOrNull {
                                                if (Infrastructure.InstanceHolder.getInstance().userMgr.user.isBribeVikUser) {
                                                    it.roles.contains("leader")
                                                } else {
                                                    it.roles.contains("manager")
                                                }
                                            }?.contact?.getPrimaryPhone()?.number?.let { phoneNumber ->
                                                routingMgr.retrieveManagerForwardStatus("tel_$phoneNumber")
                                            }
                                        }
                                    }
                                }
                            }
                            "mutual_aid" == oxeGroup.type -> {
                                hasMutualAidGroup = true
                                resolveContact(oxeGroup)
                            }
                        }
                    }
                    retrieving = false
                    if (hasMutualAidGroup) notifyGroupsReady()
                    // On this path only onOxeGroupsRetrieved is fired, never onGroupsRetrieved.
                    if (hasEnabledGroup) listeners.forEach { it.onOxeGroupsRetrieved() }
                }
            }
        }
    }

    override fun onContactUpdated(contact: Contact) {
        // The work goes to the single-thread executor, so this callback returns at once.
        executor.submit(DeferredUpdateTask(contact, this))
    }

    // Only the group listeners are dropped; the providers and connection listeners stay registered
    // until onClose.
    override fun shutdown() {
        listeners.clear()
    }

    override fun onClose() {
        // Only onUpdate sets connection, so this check lets onClose run even if onUpdate never
        // did; these removals mirror the registrations made there.
        if (::connection.isInitialized) {
            ProviderManager.removeExtensionProvider("rvcpgroup", "jabber:iq:configuration")
            ProviderManager.removeExtensionProvider("rvcpgroup", "urn:xmpp:group:notification:0")
            ProviderManager.removeExtensionProvider("supervisiongroup", "jabber:iq:configuration")
            ProviderManager.removeExtensionProvider("supervisionsettings", "jabber:iq:configuration")
            ProviderManager.removeExtensionProvider(SupervisionTagExtension.ELEMENT, SupervisionTagExtension.NAMESPACE)
            ProviderManager.removeExtensionProvider(SupervisionExtension.ELEMENT, SupervisionExtension.NAMESPACE)

            connection.removeConnectionListener(this)
            connection.removeSyncStanzaListener(stanzaListener)
        }

        session.user.removeListener(this)
    }

    companion object {
        private const val TAG = "CyvoLiaMgr"

        /**
         * Links each member to a cached contact, built from a probe that carries only the member
         * id.
         */
        private fun resolveContact(group: CallGroup) {
            Logger.info(TAG, ">resolveContact")

            group.members.toList().forEach { member ->
                val probe = Contact()
                probe.id = member.memberId
                val contact = Infrastructure.InstanceHolder.getInstance().contactCacheMgr.createContactIfNotExistOrUpdate(probe)
                // When the cache returns a contact equal to the bare probe, a lookup by id is also
                // requested.
                if (contact == probe) {
                    Infrastructure.InstanceHolder.getInstance().contactCacheMgr.resolveContactById(member.memberId)
                }
                member.contact = contact
            }
        }
    }

}
