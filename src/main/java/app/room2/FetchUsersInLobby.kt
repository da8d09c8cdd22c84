/*
 * Refreshes one room's entry in the room-events map from its pending lobby, then notifies room
 * listeners.
 */
package app.room2

import app.network.api.RetrofitBuilder

suspend fun RoomManager.fetchUsersInLobby(roomId: String) {
    val result = RetrofitBuilder.meetingService.getPendingLobbies(roomId)
    val value = result.value
    if (result.isSuccess && value != null) {
        // Removed first so a room without a lobby ends with no entry.
        roomEvents.remove(roomId)

        if (value.room.hasLobby) {
            roomEvents[roomId] = registerContacts(value.lobby, roomId)
        }

        notifyRoomListeners()
    }
}
