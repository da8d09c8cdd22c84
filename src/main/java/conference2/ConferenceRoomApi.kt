package conference2

import infra.rest.listeners.RainbowResult

interface ConferenceRoomApi {
    /**
     * Each annotation pair maps a path segment to a parameter, and the last parameter is sent as
     * the request body.
     */
    @xl.p_2("/api/rainbow/conference/v1.0/rooms/{roomId}/users/{userId}")
    suspend fun updateRoomUser(
        @xl.s_2("roomId") roomId: String,
        @xl.s_2("userId") userId: String,
        @xl.a_2 body: UpdateConferenceBody
    ): RainbowResult<Any>
    /**
     * Same room and user path, with a subscribe suffix and no result payload.
     */
    @xl.p_2("/api/rainbow/conference/v1.0/rooms/{roomId}/users/{userId}/subscribe")
    suspend fun subscribeRoomUser(
        @xl.s_2("roomId") roomId: String,
        @xl.s_2("userId") userId: String,
        @xl.a_2 body: SubscribeVideoBody
    ): RainbowResult<Unit>
}
