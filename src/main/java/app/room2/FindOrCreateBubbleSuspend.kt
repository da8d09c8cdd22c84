package app.room2

import logging.Logger
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import infrastructure.Infrastructure
import kotlinx.coroutines.launch

/**
 * Find existing bubble or create via server fetch.
 */
suspend fun findOrCreateBubbleSuspend(
    conv: app.manager.Conversation,
    roomManager: RoomManager
): RainbowResult<*> {
    Logger.info("RoomMgr", ">findOrCreateBubble")

    val roomJid = conv.jid
    // Both a room type and a non-null jid are required; a missing jid also yields a failure result
    // rather than an exception.
    if (!conv.isRoom() || roomJid == null) {
        Logger.warn("RoomMgr", "findOrCreateBubble; tried on NOT ROOM Type")
        return RainbowResult.failure<Unit>(
            Failure("findOrCreateBubble; tried on NOT ROOM Type")
        )
    }

    // Check if already cached
    val cachedRoom = roomManager.findRoomByJid(roomJid)
    if (cachedRoom != null) {
        // A cached room is returned at once even without its participants; the resolve runs
        // detached, so callers must not assume they are filled.
        if (cachedRoom.participantStore.items.isEmpty()) {
            // Room info not yet available, fetch in background
            Infrastructure.InstanceHolder.getInstance().services.launch {
                roomManager.resolveRoomAsync(cachedRoom)
            }
        }
        return RainbowResult.success(cachedRoom)
    }

    // Not cached, fetch from server
    Logger.info("RoomMgr", "calling getRoomData for ${conv.name}")
    // Only the jid is set before resolving, so the server fetch supplies every other field.
    val room = Room()
    room.jid = roomJid
    return roomManager.resolveRoomAsync(room)
}
