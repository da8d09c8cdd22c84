package app.task

import app.chat.ChatDataStore
import lifecycle.ShutdownAware
import logging.Logger
import app.manager.CallbackListener
import app.pin.Task
import app.tasks.resolveTasksIfNeeded
import app.xmpp.WebSocketConnection
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ManagementExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.TodoExtension
import infrastructure.Infrastructure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.filter.OrFilter
import org.jivesoftware.smack.provider.ProviderManager
import task.TaskCategory

class TaskManager(val store: ChatDataStore) : CallbackListener, ConnectionListener, ShutdownAware {

    val stanzaListener = TaskStanzaListener(this)
    /**
     * Each category key holds its tasks in display order; flattening the values gives every task,
     * which is the list passed to store.saveTasks.
     */
    val tasksState: MutableStateFlow<Map<TaskCategory, List<Task>>> = MutableStateFlow(emptyMap())
    /**
     * Set only in onUpdate, so it stays null until a connection arrives, and onClose does nothing
     * before then.
     */
    private var connection: AbstractXMPPConnection? = null

    fun loadTasks() {
        Logger.debug("TaskMgr", ">getTasksFromDB")

        // The state is emptied before the stored tasks are read, so observers see an empty map
        // until the resolver delivers a result.
        val map: Map<TaskCategory, List<Task>> = emptyMap()
        tasksState.value = map

        val rooms = store.getTasks()
        resolveTasksIfNeeded(
            tasks = rooms,
            onDone = GroupTasksResolver(this),
        )
    }

    override fun onUpdate(connection: WebSocketConnection) {
        this.connection = connection
        ProviderManager.addExtensionProvider(
            "todo",
            "jabber:iq:configuration",
            ManagementExtension.Provider<TodoExtension>(TodoExtension::class.java)
        )

        this.connection?.addConnectionListener(this)
        // Only normal, chat and groupchat messages reach the listener, which relies on this to
        // cast every stanza to Message.
        val filter = OrFilter(MessageTypeFilter.NORMAL_OR_CHAT, MessageTypeFilter.GROUPCHAT)
        this.connection?.addSyncStanzaListener(stanzaListener, filter)
    }

    override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
        // A resumed session skips the full fetch, but the room synchronisation below still runs on
        // every authentication.
        if (!resumed) {
            Infrastructure.InstanceHolder.getInstance().services.launch {
                FetchTasksCoroutine(this@TaskManager)()
            }
        }

        val groups = store.getRoomContacts()
        Logger.debug("TaskMgr", ">synchronizeTasks size: " + groups.size)
        // Runs in a new CoroutineScope on the IO dispatcher rather than the services scope used
        // for the fetch.
        CoroutineScope(Dispatchers.IO).launch { SynchronizeTasksCoroutine(groups, this@TaskManager)() }
    }

    override fun shutdown() {
    }

    override fun onClose() {
        connection?.let { connection ->
            ProviderManager.removeExtensionProvider(
                "todo",
                "jabber:iq:configuration"
            )
            connection.removeConnectionListener(this)
            connection.removeSyncStanzaListener(stanzaListener)
        }
    }

    companion object {

        // 24 random characters taken from lowercase letters and digits
        internal fun TaskManager.generateId(): String {
            // CreateTaskAction uses the result as the taskId of a task that is kept locally after
            // a -1 failure.
            val randomCountLimit = 24

            val source = "abcdefghijklmnopqrstuvwxyz0123456789"
            return (1..randomCountLimit)
                .map { source.random() }
                .joinToString("")
        }
    }
}
