/*
 * Retrofit declaration that fetches one poll by id in full format as a suspend call returning
 * RainbowResult.
 */
package app.network

import infra.rest.listeners.RainbowResult

import app.poll.PollResponse

import retrofit2.http.GET
import retrofit2.http.Path

interface PollService {
    @GET("/api/rainbow/enduser/v1.0/polls/{pollId}?format=full")
    suspend fun getPoll(@Path("pollId") pollId: String): RainbowResult<PollResponse>
}
