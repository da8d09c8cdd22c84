package pins

import infra.rest.listeners.RainbowResult
import app.pin.PinMessage
import xl.f_2
import xl.s_2

interface PinsService {

    /**
     * Fetches one user's pins with one peer, limited to the given types.
     */
    @f_2("/api/rainbow/enduser/v1.0/users/{userId}/pins/{types}/{peerId}")
    suspend fun getPins(
        @s_2("userId") userId: String,
        @s_2("types") types: String,
        @s_2("peerId") peerId: String,
    ): RainbowResult<List<PinMessage>>

}
