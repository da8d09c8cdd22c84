package app.room2

import logging.Logger

/**
 * Refresh the bubbles the user is invited to.
 */
internal suspend fun refreshAllInvitedBubblesSuspend(
    roomManager: RoomManager
): Any? {
    Logger.debug("RoomMgr", ">refreshAllInvitedBubbles")

    val invitedRooms = roomManager.invitedRooms
    // The single "invited" entry selects which room set is refreshed; a limit of 0 sends none.
    val listOfRooms = listOf("invited")
    return refreshAllRoomsCoroutine(invitedRooms, 0, listOfRooms, roomManager)
}
