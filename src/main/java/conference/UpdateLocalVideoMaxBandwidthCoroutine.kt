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
    val conference = room.getRole()
    if (conference == null) {
        Logger.warn(ConferenceMgr.TAG, "conference is null")
        return ErrorFactory.failure("conference is null", 0, null, 30, RainbowResult.Companion)
    }

    val participant = conference.findFirstConnected()
    if (participant == null) {
        Logger.warn(ConferenceMgr.TAG, "user is not in the conference")
        return ErrorFactory.failure("user is not in the conference", 0, null, 30, RainbowResult.Companion)
    }

    // Accepted range is 0 to 4096 inclusive; for example 4097 or -1 are rejected.
    if (bandwidth > 4096 || bandwidth < 0) {
        Logger.warn(ConferenceMgr.TAG, "bandwidth out of range [0..4096]")
        return ErrorFactory.failure("bandwidth out of range [0..4096]", 0, null, 30, RainbowResult.Companion)
    }

    // "update" with media "video" changes only the bandwidth limit for the first connected
    // participant.
    val result: UpdateConferenceBody = UpdateConferenceBody(
        "update",
        null,
        null,
        bandwidth,
        "video"
    )

    val res = RetrofitBuilder.authService
        .updateRoomUser(room.getId(), participant.userId, result)

    return res
}
