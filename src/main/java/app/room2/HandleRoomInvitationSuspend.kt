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
    // Building from the full jid string lets the resolve target the invited room.
    roomData.initFromJid(bodyJid)

    val result = roomManager.resolveRoomAsync(roomData)
    if (result.isSuccess()) {
        val participantInfo = result.value as RoomParticipantInfo?
        val roomInfo = participantInfo as? Room
        val filter: AndFilter = RoomManager.invitationFilter
        roomManager.joinRoomIfNeeded(roomInfo)
    }
}
