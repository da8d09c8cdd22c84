/*
 * Waits one second, then reloads the room and joins the cached room matching the returned id; a
 * failed resolve or null value ends silently.
 */
package app.room2

import kotlinx.coroutines.delay

/**
 * Delayed operation for onRoomChange (after the 1-second delay).
 */
internal suspend fun onRoomChangeDelayedSuspend(
    roomInfo: Room,
    roomManager: RoomManager
) {
    delay(1000L)
    val result = roomManager.resolveRoomAsync(roomInfo)
    if (result.isSuccess) {
        val roomParticipantInfo = result.value as RoomParticipantInfo?
        if (roomParticipantInfo != null) {
            val conv = roomManager.findRoomByJid(roomParticipantInfo.id)
            roomManager.joinRoomIfNeeded(conv)
        }
    }
}
