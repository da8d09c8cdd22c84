package app.room2

import logging.Logger

/**
 * Reload a room after a room event and clear the conference state
 * when the room has no conference anymore.
 */
internal suspend fun onRoomEventSuspend(
    roomInfo: Room,
    roomManager: RoomManager
) {
    val result = roomManager.resolveRoomAsync(roomInfo)
    if (result.isSuccess) {
        val roomParticipantInfo = result.value as RoomParticipantInfo?
        if (roomParticipantInfo?.role == null) {
            Logger.warn("RoomMgr", "No more conference in room while receiving delegate event")
            val conference = roomManager.conferenceManager.findConference(roomParticipantInfo?.id)
            // The state is cleared only when a conference is found for the id.
            conference?.setConfState(null)
        }
    }
}
