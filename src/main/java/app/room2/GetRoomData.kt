/*
 * Fetches full room details by id, or by JID when the id is empty, then registers the room's
 * contacts, conference, webinar and record, and returns the stored room found by the fetched
 * room's id. Any failure is logged and returned.
 */
package app.room2

import app.network.api.RetrofitBuilder
import contact.ErrorFactory
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import logging.Logger

suspend fun RoomManager.getRoomData(toGet: RoomParticipantInfo): RainbowResult<RoomParticipantInfo?> {
    var result: RainbowResult<RoomParticipantInfo?>
    Logger.info("RoomMgr", ">getRoomData")

    val roomId = toGet.id
    val roomJid = toGet.jid

    // Fails early only when both identifiers are empty; an id alone or a JID alone is enough.
    if (roomId.isEmpty() && roomJid.isEmpty()) {
        Logger.warn("RoomMgr", "Room id and jid are null or empty")
        return ErrorFactory.failure("Room id and jid are null or empty")
    }

    val params = HashMap<String, String>()
    params["format"] = "full"
    params["unsubscribed"] = "true"
    params["nbUsersToKeep"] = "-1"

    // The id takes precedence: when both are set, the JID is ignored.
    val roomResult = if (roomId.isNotEmpty()) {
        RetrofitBuilder.meetingService.getRoom(roomId, params)
    } else {
        RetrofitBuilder.meetingService.getRoomByJid(roomJid, params)
    }

    val room = roomResult.value
    if (roomResult.isSuccess && room != null) {
        Logger.info("RoomMgr", "get room data success " + toGet.id)

        addRoomContacts(room)
        checkConferenceInRoom(room)
        checkWebinarInRoom(room)
        addOrUpdateRoom(room)
        result =
            RainbowResult.success(findRoomByJid(room.id))
    } else {
        // A successful response with no body still counts as a failure, reported as room not
        // found.
        result = RainbowResult.failure(roomResult.error ?: Failure("Room not found"))
    }

    result.error?.let {
        Logger.warn(
            "RoomMgr",
            "failed to retrieve " + toGet.id + " data error " + it
        )
    }
    return result
}
