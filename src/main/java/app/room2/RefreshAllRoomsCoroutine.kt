/*
 * Reloads the user's rooms from the meeting service into the caller's set and returns the fetched
 * list wrapped as a result. When the user's useRoomCustomisationAllowed flag is false, it returns
 * an empty success without any request. On success the set is rebuilt under its lock, and roomMgr
 * supplies contacts, pending rooms and the final room instances.
 */
package app.room2

import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import infrastructure.Infrastructure
import app.network.api.RetrofitBuilder
import logging.Logger

internal suspend fun refreshAllRoomsCoroutine(
    rooms: MutableSet<Room>,
    limit: Int,
    filters: List<String>,
    roomMgr: RoomManager
): RainbowResult<List<Room>> {
    if (!Infrastructure.InstanceHolder.getInstance().userMgr.user.useRoomCustomisationAllowed) {
        return RainbowResult.success(emptyList())
    }

    Logger.info("RoomMgr", ">refreshAllActiveBubbles")
    val httpFilterParams = HashMap<String, String>()

    httpFilterParams["format"] = "full"
    httpFilterParams["sortField"] = "lastActivityDate"
    httpFilterParams["sortOrder"] = (-1).toString()
    httpFilterParams["userId"] = Infrastructure.InstanceHolder.getInstance().platformServices.configStore.userId ?: ""

    // A limit of 0 sends no limit parameter at all.
    if (limit != 0) {
        httpFilterParams["limit"] = limit.toString()
    }
    httpFilterParams["offset"] = 0.toString()
    httpFilterParams["nbUsersToKeep"] = "-1"
    httpFilterParams["needIsAlertNotificationEnabled"] = "false"
    httpFilterParams["webinar"] = true.toString()
    val result = RetrofitBuilder.meetingService.getRooms(httpFilterParams, filters)
    val roomsResponse = result.value
    val refreshResult = if (result.isSuccess && roomsResponse != null) {
        // The whole rebuild runs under the lock on rooms, so other code locking the same set never
        // sees it half cleared.
        val fetchedRooms = synchronized(rooms) {
            Logger.info("RoomMgr", "fetch rooms success ${roomsResponse.data.size}")
            rooms.clear()
            roomsResponse.data.forEach {
                // Rooms where the user is moderator and their own participant is still INVITED are
                // skipped entirely, contacts included. Pending rooms get their contacts added but
                // stay out of the set.
                if (!(it.isModerator && it.getOwnParticipant()?.status == ParticipantStatus.INVITED)) {
                    roomMgr.addRoomContacts(it)
                    if (!roomMgr.pendingRooms.contains(it)) {
                        rooms.add(it)
                    }
                }
            }
            roomMgr.updateVisibleRooms()

            // mapNotNull builds a new list before the set is cleared. Each room is then swapped
            // for the instance roomMgr finds by its id, and rooms it cannot find are dropped.
            rooms.mapNotNull { roomMgr.findRoomByJid(it.id) }.let { rooms.clear(); rooms.addAll(it) }
            // The returned list is the unfiltered response. For example, 3 fetched rooms with one
            // skipped and one pending still return 3, while the set holds 1.
            roomsResponse.data
        }
        RainbowResult.success(fetchedRooms)
    } else {
        // A failed result, or a successful one without a body, is reported with its own error, or
        // with Failure("No rooms") when it has none.
        RainbowResult.failure(result.error ?: Failure("No rooms"))
    }
    refreshResult.error?.let {
        Logger.info("RoomMgr", "refresh all rooms failed $it")
    }
    return refreshResult
}
