package app.room2

import infra.rest.listeners.Failure
import app.webinar.Webinar
import app.webinar.fetchWebinars
import infra.rest.listeners.RainbowResult

/**
 * Get webinar from room ID, fetching the webinar list from the server
 * when the webinar is not known yet.
 */
suspend fun getWebinarFromRoomIdSuspend(
    roomId: String,
    roomManager: RoomManager
): RainbowResult<Webinar> {
    val webinarManager = roomManager.webinarManager
    val webinarConversation = webinarManager.findWebinarById(roomId)
    if (webinarConversation != null) {
        return RainbowResult.success(webinarConversation)
    }

    // The list is fetched only to repopulate the manager; the lookup is repeated afterwards
    // instead of scanning the returned value.
    val result = webinarManager.fetchWebinars()
    if (result.isSuccess) {
        val found = webinarManager.findWebinarById(roomId)
        if (found != null) {
            return RainbowResult.success(found)
        }
        // A successful fetch that still lacks the room id is reported as a failure, not as an
        // empty success.
        return RainbowResult.failure(Failure("Webinar not found"))
    }
    return RainbowResult.failure(result.error as Failure)
}
