package app.room2

import app.network.api.RetrofitBuilder

suspend fun RoomManager.fetchUsersInLobby(roomId: String) {
    val result = RetrofitBuilder.meetingService.getPendingLobbies(roomId)
    if (result.isSuccess()) {
        val value = result.value
        // The old entry is removed first, so a disabled lobby leaves none.
        roomEvents.remove(roomId)

        if (value.room.isLobbyEnabled) {
            roomEvents[roomId] = registerContacts(value.lobby, roomId)
        }

        notifyRoomListeners()
    }
}
