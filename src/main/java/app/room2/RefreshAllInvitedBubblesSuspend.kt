/*
 * Passes the invited rooms, the stored room limit and the single tag invited to
 * refreshAllRoomsCoroutine and returns its result.
 */
package app.room2

import logging.Logger

/**
 * Refresh the bubbles the user is invited to.
 */
internal suspend fun refreshAllInvitedBubblesSuspend(
    roomManager: RoomManager
): Any? {
    Logger.debug("RoomMgr", ">refreshAllInvitedBubbles")

    val limit = roomManager.dataStore.getRoomLimit()
    val invitedRooms = roomManager.invitedRooms
    val listOfRooms = listOf("invited")
    return refreshAllRoomsCoroutine(invitedRooms, limit, listOfRooms, roomManager)
}
