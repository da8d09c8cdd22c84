/*
 * Resolves a room by its JID, then joins it if needed; a null JID is ignored.
 */
package app.room2

suspend fun RoomManager.processStanza(jid: String?) {
    val room = Room()
    room.setId(jid ?: return)

    val result = resolveRoomAsync(room)
    if (result.isSuccess) {
        joinRoomIfNeeded(result.value as? Room)
    }
}
