/*
 * Asks the REST service to set the conference's first connected participant to "unplug"; !! throws
 * when no participant is connected.
 */
package conference

import app.network.api.RetrofitBuilder
import conference2.UpdateConferenceBody

internal suspend fun holdUserParticipantCoroutine(
    roomId: String,
    conference: Conference
) {
    val result: UpdateConferenceBody =
        UpdateConferenceBody("unplug")

    RetrofitBuilder.authService
        .updateRoomUser(roomId, conference.findFirstConnected()!!.userId, result)
}
