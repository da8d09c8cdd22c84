/*
 * Retrofit endpoint fetching a user's pins of the given types for one peer, as a suspending call
 * that returns a RainbowResult list.
 */
package pins

import infra.rest.listeners.RainbowResult
import app.pin.PinMessage
import retrofit2.http.GET
import retrofit2.http.Path

interface PinsService {

    @GET("/api/rainbow/enduser/v1.0/users/{userId}/pins/{types}/{peerId}")
    suspend fun getPins(
        @Path("userId") userId: String,
        @Path("types") types: String,
        @Path("peerId") peerId: String,
    ): RainbowResult<List<PinMessage>>

}
