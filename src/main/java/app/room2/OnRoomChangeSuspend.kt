/*
 * Reloads the room named by a state change, joins it if needed and broadcasts
 * act_room_status_changed.
 */
package app.room2

import android.content.Intent
import infrastructure.Infrastructure

/**
 * Reload a room after a state change and notify the UI.
 */
internal suspend fun onRoomChangeSuspend(
    stateChanges: RoomState,
    roomManager: RoomManager
) {
    val roomData = Room()
    // A state change without a jid returns before any resolve.
    roomData.jid = stateChanges.jid ?: return
    val result = roomManager.resolveRoomAsync(roomData)
    if (result.isSuccess) {
        val roomInfo = result.value as RoomParticipantInfo?
        if (roomInfo != null) {
            val conversation = roomManager.findRoomByJid(roomInfo.id)
            roomManager.joinRoomIfNeeded(conversation)
            // The broadcast is only sent after a successful resolve with a non-null value.
            Infrastructure.broadcastToSelf(
                Intent("act_room_status_changed")
            )
        }
    }
}
