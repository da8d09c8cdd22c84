package app.room2

import org.jivesoftware.smack.filter.AndFilter

/**
 * Handle a room invitation by loading the room info from server.
 */
internal suspend fun handleRoomInvitationSuspend(
    bodyJid: String,
    roomManager: RoomManager
) {
    val roomData = Room()
    // Only the jid is set, so the resolve targets the invited room.
    roomData.jid = bodyJid

    val result = roomManager.resolveRoomAsync(roomData)
    if (result.isSuccess) {
        val participantInfo = result.value as RoomParticipantInfo?
        val roomInfo = participantInfo as? Room
        val filter: AndFilter = RoomManager.invitationFilter
        roomManager.joinRoomIfNeeded(roomInfo)
    }
}
