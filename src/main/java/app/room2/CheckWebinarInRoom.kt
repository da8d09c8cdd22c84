/*
 * Joins a room's webinar session and notifies its listeners only on success.
 */
package app.room2

suspend fun RoomManager.checkWebinarInRoomAndNotify(
    roomJid: String?,
    room: Room
) {
    val result = webinarManager.joinWebinarSession(roomJid)

    if (result.isSuccess) {
        room.notifyListenersOfUpdate()
    }
}
