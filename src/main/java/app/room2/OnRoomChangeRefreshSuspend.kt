package app.room2

import app.manager.deleteConversationsCoroutine

/**
 * Runs the conversation deletion for the given room.
 */
internal suspend fun onRoomChangeRefreshSuspend(
    room: app.manager.Conversation,
    roomManager: RoomManager
) {
    val roomStore = roomManager.roomStore
    // A one-element list reuses the batch deletion for a single room.
    val listOfRooms: List<app.manager.Conversation> = listOf(room)
    roomStore.deleteConversationsCoroutine(listOfRooms)
}
