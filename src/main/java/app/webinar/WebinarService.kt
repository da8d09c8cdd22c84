/*
 * Retrofit interface for the webinar REST endpoints; each is a suspending GET that returns a
 * RainbowResult.
 */
package app.webinar

import infra.rest.listeners.RainbowResult
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * REST access to the webinars of the user.
 */
interface WebinarService {
    @GET("/api/rainbow/webinar/v1.0/webinars")
    suspend fun fetchWebinars(): RainbowResult<List<Webinar>>

    /** One webinar, with its speakers and participants. */
    @GET("/api/rainbow/webinar/v1.0/webinars/{webinarId}")
    suspend fun getWebinar(@Path("webinarId") webinarId: String?): RainbowResult<Webinar>

    /**
     * The same endpoint as getWebinar, but the id cannot be null.
     */
    @GET("/api/rainbow/webinar/v1.0/webinars/{webinarId}")
    suspend fun getWebinarData(@Path("webinarId") webinarId: String): RainbowResult<Webinar>

    /** Exchanges a webinar code for the webinar it opens. */
    @GET("/api/rainbow/webinar/v1.0/webinars/join/{code}")
    suspend fun joinWebinar(@Path("code") code: String?): RainbowResult<Webinar>
}
