/*
 * Sends a video bandwidth cap for the first connected participant of the room's conference to the
 * REST service. The checks run in a fixed order: conference, then participant, then range. A
 * missing participant is therefore reported even when the bandwidth is also invalid.
 */
package conference

import app.network.api.RetrofitBuilder
import app.room2.RoomParticipantInfo
import conference2.UpdateConferenceBody
import contact.ErrorFactory
import infra.rest.listeners.RainbowResult
import logging.Logger

internal suspend fun updateLocalVideoMaxBandwidthCoroutine(
    room: RoomParticipantInfo,
    bandwidth: Int
): RainbowResult<out Any?> {
    Logger.info(ConferenceMgr.TAG, ">updateLocalVideoMaxBandwidth")
    val conference = room.role
    if (conference == null) {
        Logger.warn(ConferenceMgr.TAG, "conference is null")
        return ErrorFactory.failure<Unit>("conference is null")
    }

    val participant = conference.findFirstConnected()
    if (participant == null) {
        Logger.warn(ConferenceMgr.TAG, "user is not in the conference")
        return ErrorFactory.failure<Unit>("user is not in the conference")
    }

    // Both bounds are inclusive: 0 and 4096 pass, while -1 and 4097 fail without a request.
    if (bandwidth > 4096 || bandwidth < 0) {
        Logger.warn(ConferenceMgr.TAG, "bandwidth out of range [0..4096]")
        return ErrorFactory.failure<Unit>("bandwidth out of range [0..4096]")
    }

    val result: UpdateConferenceBody = UpdateConferenceBody(
        "update",
        null,
        null,
        bandwidth,
        "video"
    )

    val res = RetrofitBuilder.authService
        .updateRoomUser(room.id, participant.userId, result)

    return res
}
