package app.chat

import app.room2.Room
import logging.Logger

suspend fun deleteRoom(
    databaseMgr: DatabaseMgr,
    input: Room,
) {
    Logger.i("DatabaseMgr", "deleting room ID is: ${input.id}")
    // Deletes the room row (updateRoomStatus), then the room's contacts (updateRoomLastAvatarDate).
    databaseMgr.database.coreDao().updateRoomStatus(input.id)
    databaseMgr.database.coreDao().updateRoomLastAvatarDate(input.id)
}
