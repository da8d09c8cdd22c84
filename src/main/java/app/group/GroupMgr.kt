/*
 * Keeps the user's contact groups in an observable list, fetched again on the services scope each
 * time a connection is set and emptied on shutdown.
 */
package app.group

import app.manager.CallbackListener
import app.network.api.RetrofitBuilder
import app.rest.groups.GroupResponse
import app.user.UserMgr
import app.xmpp.WebSocketConnection
import infrastructure.Infrastructure
import kotlinx.coroutines.launch
import lifecycle.ShutdownAware
import list.ArrayItemList
import logging.Logger

/** The user's contact groups, read from the server each time the connection comes up. */
class GroupMgr(private val userMgr: UserMgr) : CallbackListener, ShutdownAware {
    val groups = ArrayItemList<GroupResponse>()

    override fun onUpdate(connection: WebSocketConnection) {
        Infrastructure.InstanceHolder.getInstance().services.launch { fetchGroups() }
    }

    suspend fun fetchGroups() {
        // Without a user id nothing is fetched and the list stays as it is.
        val userId = userMgr.user.id ?: return
        val result = RetrofitBuilder.notificationService.getGroups(userId, 100, 0)
        // A failed fetch leaves the previous list in place and is only logged.
        result.value?.let { groups.replaceAll(it) }
        result.error?.let { Logger.warn(TAG, "fetchGroups failed: ${it.message}") }
    }

    override fun onClose() {}

    override fun shutdown() {
        groups.clear()
    }

    private companion object {
        const val TAG = "GroupMgr"
    }
}
