/*
 * Retrofit endpoints that fetch a user's telephony keys and the keys that can be shared; each
 * suspend call puts userId into the path and returns the decoded body wrapped in RainbowResult.
 */
package app.galnolio

import infra.rest.listeners.RainbowResult
import retrofit2.http.GET
import retrofit2.http.Path

interface TelephonyKeysApi {
    @GET("/api/rainbow/enduser/v1.0/users/{userId}/telephony-keys")
    suspend fun fetchTelephonyKeys(@Path("userId") userId: String): RainbowResult<GetTelephonyKeysResponse>

    @GET("/api/rainbow/enduser/v1.0/users/{userId}/telephony-keys/shareable")
    suspend fun fetchShareableTelephonyKeys(@Path("userId") userId: String): RainbowResult<GetSharedTelephonyKeysResponse>
}
