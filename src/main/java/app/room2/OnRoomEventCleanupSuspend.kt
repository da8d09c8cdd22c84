package app.room2

/**
 * Reload the room data after a room event.
 */
internal suspend fun onRoomEventCleanupSuspend(
    roomInfo: Room,
    roomManager: RoomManager
) {
    // The result is ignored; only the resolve's side effects matter here.
    roomManager.resolveRoomAsync(roomInfo)
}
