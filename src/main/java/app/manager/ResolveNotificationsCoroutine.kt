/*
 * Fills in each notification's sender contact and room in place, first from local caches and then
 * remotely for whatever the caches lack. A first pass queues sender ids with no cached contact and
 * room ids with no known room, each room id once. Missing contacts are fetched in one batch and
 * reread from the cache; missing rooms are resolved concurrently in the caller's scope, and the
 * function returns only once every room request has finished.
 */
package app.manager

import app.notificationcenter.Notification2
import contact.Contact
import infrastructure.Infrastructure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import app.room2.Room

public suspend fun CoroutineScope.resolveNotifications(notifications: List<Notification2>) {
    val roomIds = mutableListOf<String>()
    val contactIds = mutableListOf<String>()
    notifications.forEach {
        // The lookup result is stored even when null, so the later pass can tell which
        // notifications still need a contact; an empty sender id is never queued.
        if (it.senderId.isNotEmpty() && Infrastructure.InstanceHolder.getInstance().contactCacheMgr
                .getContactFromIdInternal(it.senderId).also { contact -> it.contact = contact } == null
        ) {
            contactIds.add(it.senderId)
        }

        val roomId = it.content.peer

        if (roomId != null && roomId.isNotEmpty()) {
            val room = Infrastructure.InstanceHolder.getInstance().roomMgr.findRoomByJid(roomId)

            it.content.metadata = room

            // it is not in rooms map
            if (it.content.metadata == null && !roomIds.contains(roomId)) {
                roomIds.add(roomId)
            }
        }
    }

    // Unknown senders are resolved from the directory; rooms are resolved in any case
    if (contactIds.isNotEmpty()) {
        val contactsIdsSet = HashSet<Contact>()
        contactIds.forEach {
            contactsIdsSet.add(Contact().apply { id = it })
        }

        val directoryContactsResult = Infrastructure.InstanceHolder.getInstance().contactCacheMgr
            .resolveDirectoryContactsByIds(contactsIdsSet)

        // On failure, those notifications keep the null contact set in the first pass.
        if (directoryContactsResult.isSuccess) {
            notifications.forEach {
                if (it.contact == null) {
                    val contact = Infrastructure.InstanceHolder.getInstance().contactCacheMgr.getContactFromIdInternal(it.senderId)

                    it.contact = contact
                }
            }
        }
    }

    roomIds.map {
        async {
            val resolveRoomAsyncResult = Infrastructure.InstanceHolder.getInstance().roomMgr.resolveRoomAsync(Room().apply { jid = it })
            
            if (resolveRoomAsyncResult.isSuccess) {
                val resolved = Infrastructure.InstanceHolder.getInstance().roomMgr.findRoomByJid(resolveRoomAsyncResult.value?.jid)

                // Every notification whose peer equals the resolved jid gets this room, so
                // notifications sharing a room are served by one request.
                resolved?.let { roomResolved ->
                    notifications.filter { notification -> notification.content.peer != null && notification.content.peer!!.isNotEmpty()
                            && notification.content.peer!!.equals(roomResolved.jid) }
                        .forEach { notification -> notification.content.metadata = roomResolved }
                }
            }

            return@async resolveRoomAsyncResult

        }
    }.awaitAll()
}
