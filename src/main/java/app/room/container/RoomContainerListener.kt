/*
 * Applies container create, delete and update notifications from incoming XMPP messages to the
 * local container list and to the rooms they name. The manager supplies the session store that
 * receives the resulting containers, the sorted container snapshot used for lookups, and the room
 * database that persists each room's container id. Rooms not found locally are not assigned;
 * instead an asynchronous resolve is launched on the shared services scope.
 */
package app.room.container

import com.torvitec.infra.xmpp.packetextension.managementreceipt.RoomsContainerExtension
import infrastructure.Infrastructure
import app.room2.Room
import kotlinx.coroutines.launch
import logging.Logger
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Stanza

private const val TAG = "RoomContainerMgr"

class RoomContainerListener constructor(private val manager: RoomContainerMgr): StanzaListener {
    override fun processStanza(stanza: Stanza?) {
        // The cast holds because the manager registers this listener with a normal-message filter;
        // a null or non-message stanza would throw here.
        val message = stanza as Message
        val session = manager.session
        val containers = manager.containers
        val database = manager.database

        val containerEx = message.getExtension(RoomsContainerExtension::class.java)
        // Messages without the container extension or without an action are ignored, and an action
        // other than the three below matches no branch and does nothing.
        if (containerEx?.action == null) return

        when (containerEx.action!!) {

            "create" -> {
                val change = containerEx.containerChange
                Logger.info(TAG, ">createLocalContainer")
                var container = Container(change.containerId, change.name, change.description)
                container.rooms.addAll(change.roomsAdded)

                Logger.info(TAG, ">updateOrCreateContainer")
                // If the id already exists, the existing instance is updated in place and reused,
                // so its room list becomes only the rooms sent in this change.
                containers.value.find { it.id == container.id }?.let {
                    it.name = container.name
                    it.description = container.description
                    it.rooms = container.rooms
                    container = it
                }

                // The container is stored once before its rooms are updated and again after the
                // loop.
                session.updateContainer(container)

                // A found room gets this container's id and is persisted; an unknown JID only
                // triggers a resolve, with no container id set on the resolved room.
                container.rooms.forEach {
                    val room = Infrastructure.InstanceHolder.getInstance().roomMgr.findRoomByJid(it)
                    if (room != null) {
                        room.containerId = container.id
                        database.addOrUpdateRoom(room)
                    } else {
                        Logger.error(TAG, "Room $it was not found locally")
                        Infrastructure.InstanceHolder.getInstance().services.launch {
                            database.resolveRoomAsync(Room().apply { setId(it) })
                        }
                    }
                }
                session.updateContainer(container)
            }

            "delete" -> {
                val change = containerEx.containerChange
                Logger.info(TAG, ">removeLocalContainer")

                // An id that is not in the local list makes the delete a silent no-op.
                val container = containers.value.find { it.id == change.containerId }
                container?.let {
                    // Each member room's container id is cleared before the container itself is
                    // removed; JIDs with no local room are skipped.
                    container.rooms.forEach { roomJid ->
                        val room = Infrastructure.InstanceHolder.getInstance().roomMgr.findRoomByJid(roomJid)
                        if (room != null) {
                            room.containerId = null
                            database.addOrUpdateRoom(room)
                        }
                    }
                    session.removeContainer(container)
                }
            }

            "update" -> {
                val change = containerEx.containerChange
                val roomsRemoved = change.roomsRemoved
                Logger.info(TAG, ">updateLocalContainer")

                // The return exits processStanza entirely, so an update for an unknown container
                // creates nothing.
                val oldContainer = containers.value.find { it.id == change.containerId } ?: run {
                    Logger.warn(TAG, "Container was not found in local list")
                    return
                }

                // Edits a copy so the old container's list stays untouched until the new container
                // is stored.
                val updateRooms = oldContainer.rooms.toMutableList()
                val roomsAdded = change.roomsAdded

                // Removal runs before addition, so a JID in both lists stays: old [a, b], removed
                // [b], added [b, c] gives [a, b, c]. addAll does not deduplicate, so re-adding an
                // existing JID a gives [a, a].
                updateRooms.removeAll(roomsRemoved)
                updateRooms.addAll(roomsAdded)

                val container = Container(oldContainer.id, change.name, change.description, updateRooms)

                // Cleanup old rooms that have to be removed from container
                roomsRemoved.forEach {
                    val room = Infrastructure.InstanceHolder.getInstance().roomMgr.findRoomByJid(it)
                    if (room != null) {
                        room.containerId = null
                        database.addOrUpdateRoom(room)
                    }
                }

                // Update added rooms to container
                roomsAdded.forEach {
                    val room = Infrastructure.InstanceHolder.getInstance().roomMgr.findRoomByJid(it)
                    if (room != null) {
                        room.containerId = container.id
                        database.addOrUpdateRoom(room)
                    } else {
                        Logger.error(TAG, "Room $it was not found locally")
                        Infrastructure.InstanceHolder.getInstance().services.launch {
                            database.resolveRoomAsync(Room().apply { setId(it) })
                        }
                    }
                }
                session.updateContainer(container)
            }
        }
    }
}
