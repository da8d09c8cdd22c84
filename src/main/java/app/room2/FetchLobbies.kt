package app.room2

import app.network.api.RetrofitBuilder

suspend fun RoomManager.fetchLobbies() {
    val result = RetrofitBuilder.meetingService.getManagedLobbies()

    if (result.isSuccess()) {
        val value = result.value
        // The whole map is rebuilt, so rooms no longer listed drop out.
        roomEvents.clear()
        for (lobby in value) {
            // Rooms with an empty lobby get no entry.
            if (lobby.lobby.isNotEmpty()) {
                val roomJid = lobby.room.jid
                roomEvents[roomJid] = registerContacts(lobby.lobby, roomJid)
            }
        }

        notifyRoomListeners()
    }
}
