/*
 * Declares Retrofit suspend calls that PUT a request body to one user inside a conference room.
 */
package conference2

import infra.rest.listeners.RainbowResult
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path

interface ConferenceRoomApi {
    @PUT("/api/rainbow/conference/v1.0/rooms/{roomId}/users/{userId}")
    suspend fun updateRoomUser(
        @Path("roomId") roomId: String,
        @Path("userId") userId: String,
        @Body body: UpdateConferenceBody
    ): RainbowResult<Any>
    /**
     * Uses the same path as updateRoomUser with a /subscribe suffix, and its result reports only
     * success or failure.
     */
    @PUT("/api/rainbow/conference/v1.0/rooms/{roomId}/users/{userId}/subscribe")
    suspend fun subscribeRoomUser(
        @Path("roomId") roomId: String,
        @Path("userId") userId: String,
        @Body body: SubscribeVideoBody
    ): RainbowResult<Unit>
}
