/*
 * Keeps an in-memory list of call logs in step with call-log stanzas on an XMPP connection, and
 * publishes grouped and filtered views of it. onUpdate registers the stanza parsers and a
 * synchronous listener on the connection, and onClose removes them again. handleCallLogMessage
 * takes a message and adds, replaces, deletes or marks call logs. It also acknowledges or drops
 * group call logs by id. Changes land in the copy-on-write callLogs list and reach the published
 * views through updateCallLogs, usually via a 500 ms debounced flush on the main-thread handler.
 */
package app.manager

import android.os.Handler
import android.os.Looper
import calllogs.GroupCallLog
import com.torvitec.infra.xmpp.packetextension.calllog.CallLog
import com.torvitec.infra.xmpp.packetextension.calllog.CallLogGroup
import com.torvitec.infra.xmpp.packetextension.calllog.CallLogIQResult
import com.torvitec.infra.xmpp.packetextension.calllog.CallLogMessageExtension
import com.torvitec.infra.xmpp.packetextension.calllog.DeletedCallLogExtension
import com.torvitec.infra.xmpp.packetextension.calllog.GroupCallLogExtension
import com.torvitec.infra.xmpp.packetextension.calllog.ReadCallLogMessageExtension
import com.torvitec.infra.xmpp.packetextension.calllog.UpdatedCallLogMessagePacketExtension
import contact.Contact
import contact.ContactCacheMgr
import app.handlers.FetchDirectoryContactsCoroutine
import app.handlers.TimedTaskRunner
import infrastructure.CallLogListener
import infrastructure.GroupCallLogListener
import infrastructure.Infrastructure
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import lifecycle.ShutdownAware
import list.ArrayItemList
import logging.Logger
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.filter.OrFilter
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.provider.ProviderManager
import org.jivesoftware.smackx.carbons.packet.CarbonExtension
import app.user.UserMgr
import app.xmpp.WebSocketConnection

class CallLogMgr(
        val session: UserMgr,
        private val contactSource: ContactCacheMgr
) : CallbackListener, ConnectionListener, ShutdownAware {

    @JvmField
    var connection: AbstractXMPPConnection? = null
    /**
     * Assigned only by updateCallLogs, so reading it before the first publish throws
     * UninitializedPropertyAccessException.
     */
    lateinit var groups: List<CallLogGroup>
    @JvmField
    val executor = Executors.newSingleThreadExecutor()
    private val stanzaListener = MessageListener(this)
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    // Publishes the call logs, newest first.
    val flushTask = Runnable {
        updateCallLogs(callLogs.sortedDescending())
    }
    /**
     * Subscribed to the contact cache's pending contacts in init and unsubscribed in shutdown.
     */
    private val rosterListener = TimedTaskRunner(this, 1)
    val listeners: MutableSet<CallLogListener> = mutableSetOf()
    private val groupListeners: MutableSet<GroupCallLogListener> = mutableSetOf()
    /**
     * Working list that is changed as stanzas arrive; a copy-on-write list lets the flush sort a
     * snapshot while the stanza thread adds or removes entries.
     */
    val callLogs: CopyOnWriteArrayList<CallLog> = CopyOnWriteArrayList()
    /**
     * Group id mapped to that group's call logs; acknowledge stanzas mark them and other group
     * actions drop the entry.
     */
    private val groupCallLogsById: HashMap<String, List<GroupCallLog>> = HashMap()
    /**
     * Missed-call count per group id; a missing key means no count is known yet, which is what
     * fetchGroupMissedCount checks before fetching.
     */
    val groupMissedCounts: HashMap<String, Int> = HashMap()
    private val callLogFlow: MutableStateFlow<List<CallLog>> = MutableStateFlow(emptyList())
    /**
     * Published list without answered, forwarded or own-user entries.
     */
    private var callLogState: List<CallLog> = emptyList()

    init {
        contactSource.pendingContacts.listeners.add(rosterListener)
    }

    private fun notifyListeners(date: Long?) {
        // Copies the set under its lock, so listeners added or removed during dispatch cannot
        // break the iteration.
        val snapshot = synchronized(listeners) { listeners.toTypedArray() }
        snapshot.forEach { listener ->

        }
    }

    fun handleCallLogMessage(message: Message) {
        // For a carbon copy, the forwarded inner message is handled first; the outer message's own
        // extensions are still checked afterwards.
        val carbonExtension = CarbonExtension.from(message)
        if (carbonExtension != null) {
            val forwarded = carbonExtension.forwarded
            if (forwarded != null)
                handleCallLogMessage(forwarded.forwardedStanza as Message)
        }
        val callLogExtension = message.getExtension(CallLogMessageExtension::class.java)
        if (callLogExtension != null) {
            // Without a jid for the signed-in user, the stanza is ignored.
            session.user.jid?.also {
                val callLog = CallLog(callLogExtension, it)
                val jid = callLog.contact.jid
                // Logs whose contact jid contains "janusgateway" or starts with "mp_" are skipped,
                // as are ongoing calls; for example, a jid "mp_42" is never stored.
                val isJanusgateway = jid?.contains("janusgateway") == true || jid?.startsWith("mp_") == true
                if (!isJanusgateway && callLog.state != "ongoing") {
                    // Appended only; nothing is published in this branch, so the log appears on
                    // the next updateCallLogs or flush.
                    callLogs.add(callLog)
                }
            }
        }
        val updatedCallLogExtension = message.getExtension(UpdatedCallLogMessagePacketExtension::class.java)
        if (updatedCallLogExtension != null) {
            session.user.jid?.also {
                val callLog = CallLog(updatedCallLogExtension, it)
                val jid = callLog.contact.jid
                val isJanusgateway = jid?.contains("janusgateway") == true || jid?.startsWith("mp_") == true
                if (!isJanusgateway && callLog.state != "ongoing") {
                    // Entries for which the predicate built from the update returns true are
                    // removed, then the new log is added and published at once, newest first.
                    callLogs.removeIf { FetchDirectoryContactsCoroutine(updatedCallLogExtension, 1).invoke(it) == true }
                    callLogs.add(callLog)
                    updateCallLogs(callLogs.sortedDescending())
                    // Listeners are told only about unread calls that were not answered, not
                    // forwarded and not made by the current user, and only for live stanzas; a
                    // urn:xmpp:delay element marks delayed delivery.
                    if(!callLog.read && callLog.state != "answered" && callLog.state != "forwarded" && !callLog.isCurrentUser &&
                            message.getExtensionElement("delay", "urn:xmpp:delay") == null) {
                        callLog.contact
                        notifyListeners(callLog.date.time)
                    }
                }
                // Runs even when the log was filtered out.
                scheduleFlush()
            }
        }
        val deletedCallLogExtension = message.getExtension(DeletedCallLogExtension::class.java)
        if (deletedCallLogExtension != null) {
            val contactJid = deletedCallLogExtension.contactJid
            if (contactJid != null) {
                // Strips everything from "@_" on, so "alice@_host" becomes "alice"; without "@_"
                // the whole string is kept, and it matches a contact jid or phone number.
                val jid = contactJid.substringBefore("@_")
                // Searches the last published list (callLogFlow), not the working list.
                val removed = callLogFlow.value.filter { jid == it.contact.jid || it.contact.hasPhoneNumber(jid) }
                val updated = callLogFlow.value.minus(removed.toSet())
                updateCallLogs(updated)
                callLogs.removeAll(removed)
            } else {
                val callId = deletedCallLogExtension.callId
                if (callId != null) {
                    // The call id is compared with each log's firstName field.
                    val callLog = callLogFlow.value.firstOrNull { it.firstName == callId }
                    if (callLog != null) {
                        updateCallLogs(callLogFlow.value.minus(callLog))
                        callLogs.remove(callLog)
                    }
                }
                // When there is neither a contact jid nor a call id, the whole call
                // log list is cleared.
                if (callId == null) {
                    updateCallLogs(emptyList())
                    callLogs.clear()
                }
            }
            scheduleFlush()
        }
        val readCallLogExtension = message.getExtension(ReadCallLogMessageExtension::class.java)
        if (readCallLogExtension != null) {
            // Marks the published log as read in place; the scheduled flush republishes it.
            callLogFlow.value.firstOrNull { it.firstName == readCallLogExtension.callId }?.also { callLog ->
                callLog.read = true
            }
            scheduleFlush()
        }
        val groupCallLogExtension = message.getExtension(GroupCallLogExtension::class.java)
        if (groupCallLogExtension != null) {
            val id = groupCallLogExtension.id
            if (id != null) {
                // Acknowledge-all marks every cached log of the group and sets its count to 0, so
                // the fetchGroupMissedCount call that follows finds a non-null count and launches
                // no fetch.
                if ("acknowledge" == groupCallLogExtension.action && "all" == groupCallLogExtension.scope) {
                    groupCallLogsById.getOrDefault(id, ArrayList()).forEach {
                        it.acknowledged = true
                    }
                    groupMissedCounts[id] = 0
                    fetchGroupMissedCount(id)
                } else {
                    // Any other action drops the cached logs for the id and always launches a
                    // counter fetch on the shared services scope.
                    groupCallLogsById.remove(id)?.also {
                        val snapshot = synchronized(groupListeners) { groupListeners.toTypedArray() }
                        snapshot.forEach {
                        }
                    }
                    Logger.e("CallLogMgr", "fetchGroupMissedCallCounter")
                    Infrastructure.InstanceHolder.getInstance().services.launch { FetchGroupMissedCallCounterAction(id, this@CallLogMgr)() }
                }
            }
        }
    }

    private fun scheduleFlush() {
        // Removing before posting debounces bursts: stanzas at 0, 200 and 400 ms give one flush at
        // 900 ms.
        handler.removeCallbacks(flushTask)
        handler.postDelayed(flushTask, 500)
    }

    override fun onUpdate(connection: WebSocketConnection) {
        this.connection = connection
        // Registrations go into Smack's global ProviderManager, so getExtension in
        // handleCallLogMessage returns these typed extensions; the listener accepts normal, chat
        // and groupchat messages.
        ProviderManager.addExtensionProvider("group", "urn:xmpp:calllog:1", GroupCallLogExtension.Provider())
        ProviderManager.addExtensionProvider("result", "jabber:iq:telephony:call_log", CallLogMessageExtension.Provider())
        ProviderManager.addExtensionProvider("updated_call_log", "jabber:iq:notification:telephony:call_log", UpdatedCallLogMessagePacketExtension.Provider())
        ProviderManager.addExtensionProvider("deleted_call_log", "jabber:iq:notification:telephony:call_log", DeletedCallLogExtension.Provider())
        ProviderManager.addExtensionProvider("read", "urn:xmpp:telephony:call_log:receipts", ReadCallLogMessageExtension.Provider())
        ProviderManager.addIQProvider("query", "jabber:iq:telephony:call_log", CallLogIQResult.Provider())
        this.connection?.addSyncStanzaListener(stanzaListener, OrFilter(MessageTypeFilter.NORMAL_OR_CHAT, MessageTypeFilter.GROUPCHAT))
        this.connection?.addConnectionListener(this)
    }

    private fun updateCallLogs(newContacts: List<CallLog>) {
        // The flow value keeps every log, but the filtered state drops answered, forwarded and
        // own-user calls.
        val sortedCallLogs = newContacts.filter { it.state != "answered" && it.state != "forwarded" && !it.isCurrentUser }
        callLogState = sortedCallLogs
        // Each conference log becomes its own group, while other logs are grouped per contact; all
        // groups are then sorted newest first.
        val notAnsweredGroupedByContact = newContacts.filter { it.isConference }
                .map { CallLogGroup(it.contact).apply { callLogs.add(it) } }
        val groupedByContact = newContacts
                .filter { !it.isConference }
                .groupBy { it.contact }
                .map { (key, values) -> CallLogGroup(key).apply { callLogs.addAll(values) } }
        groups = (notAnsweredGroupedByContact + groupedByContact)
                .sortedWith(CallLogGroupComparator())
        callLogState
                .groupBy { it.contact }
                .map { (key, values) -> CallLogGroup(key).apply { callLogs.addAll(values) } }
        // Holds the full unfiltered list, which the delete and read-receipt paths search.
        callLogFlow.value = newContacts
    }

    override fun authenticated(connection: XMPPConnection?, resumed: Boolean) {
        // A fresh login republishes after the debounce; a resumed stream keeps the current state.
        if (!resumed)
            scheduleFlush()
    }

    fun fetchGroupMissedCount(id: String) {
        val snapshot = synchronized(groupListeners) { groupListeners.toTypedArray() }
        // A fetch is launched only while at least one group listener is registered, the id is
        // non-empty and no count is cached.
        snapshot.forEach {
            Logger.e("CallLogMgr", ">getGroupMissedCallLogCounter")
            if (id.isNotEmpty() && groupMissedCounts[id] == null) {
                Logger.e("CallLogMgr", "fetchGroupMissedCallCounter")
                Infrastructure.InstanceHolder.getInstance().services.launch { FetchGroupMissedCallCounterAction(id, this@CallLogMgr)() }
            }
        }
    }

    override fun shutdown() {
        // Clears both listener sets; connection listeners and providers are removed separately in
        // onClose.
        groupListeners.clear()
        listeners.clear()
        contactSource.pendingContacts.removeListener(rosterListener)
    }

    override fun onClose() {
        // Does nothing unless onUpdate stored a connection.
        connection?.also {
            ProviderManager.removeExtensionProvider("group", "urn:xmpp:calllog:1")
            ProviderManager.removeExtensionProvider("result", "jabber:iq:telephony:call_log")
            ProviderManager.removeExtensionProvider("updated_call_log", "jabber:iq:notification:telephony:call_log")
            ProviderManager.removeExtensionProvider("deleted_call_log", "jabber:iq:notification:telephony:call_log")
            ProviderManager.removeExtensionProvider("read", "urn:xmpp:telephony:call_log:receipts")
            ProviderManager.removeIQProvider("query", "jabber:iq:telephony:call_log")
            it.removeSyncStanzaListener(stanzaListener)
            it.removeConnectionListener(this)
        }
    }

    /**
     * Compares the first log of each group with the arguments swapped, giving newest first; every
     * group built in updateCallLogs has at least one log, so first() does not throw there.
     */
    class CallLogGroupComparator : Comparator<CallLogGroup> {
        override fun compare(o1: CallLogGroup, o2: CallLogGroup): Int {
            return compareValues(o2.callLogs.first(), o1.callLogs.first())
        }
    }
}
