/*
 * Refreshes the room-events map from all managed lobbies, then notifies room listeners.
 */
package app.room2

import app.network.api.RetrofitBuilder

suspend fun RoomManager.fetchLobbies() {
    val result = RetrofitBuilder.meetingService.getManagedLobbies()

    val value = result.value
    if (result.isSuccess && value != null) {
        // Cleared only on success, so a failed fetch keeps earlier entries.
        roomEvents.clear()
        for (lobby in value) {
            if (lobby.lobby.isNotEmpty()) {
                val roomId = lobby.room.roomId
                roomEvents[roomId] = registerContacts(lobby.lobby, roomId)
            }
        }

        notifyRoomListeners()
    }
}
