package app.room2

import infra.rest.listeners.Failure
import app.rest.RestResult
import app.webinar.FetchWebinarsCoroutine
import kotlinx.coroutines.coroutineScope

/**
 * Get webinar from room ID, fetching the webinar list from the server
 * when the webinar is not known yet.
 */
suspend fun getWebinarFromRoomIdSuspend(
    roomId: String,
    roomManager: RoomManager
): RestResult<*> {
    val webinarManager = roomManager.webinarManager
    val webinarConversation = webinarManager.findWebinarByRoomId(roomId)
    if (webinarConversation != null) {
        return RestResult.success(webinarConversation)
    }

    // The list is fetched only to repopulate the manager; the lookup is repeated afterwards
    // instead of scanning the returned value.
    val result = coroutineScope(FetchWebinarsCoroutine(webinarManager))
    if (result.isSuccess()) {
        val webinars = result.value as List<*>?
        val found = webinarManager.findWebinarByRoomId(roomId)
        if (found != null) {
            return RestResult.success(found)
        }
        // A successful fetch that still lacks the room id is reported as a failure, not as an
        // empty success.
        return RestResult.failure(Failure("Webinar not found"))
    }
    return RestResult.failure(result.failure as Failure)
}
