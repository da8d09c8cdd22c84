/*
 * Asks the REST service to set the conference's first connected participant to "plug"; !! throws
 * when no participant is connected.
 */
package conference

import app.network.api.RetrofitBuilder
import conference2.UpdateConferenceBody

internal suspend fun unHoldUserParticipantCoroutine(
    roomId: String,
    conference: Conference
) {
    val result: UpdateConferenceBody =
        UpdateConferenceBody("plug")

    RetrofitBuilder.authService
        .updateRoomUser(roomId, conference.findFirstConnected()!!.userId, result)
}
