package app.chat

import app.room2.Room
import logging.Logger

suspend fun deleteRoom(
    databaseMgr: DatabaseMgr,
    input: Room,
) {
    Logger.i("DatabaseMgr", "deleting room ID is: ${input.id}")
    // The room is updated here, not deleted, and then its avatar date is refreshed.
    databaseMgr.database.coreDao().updateRoomStatus(input.id)
    databaseMgr.database.coreDao().updateRoomLastAvatarDate(input.id)
}
