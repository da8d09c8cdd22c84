/*
 * Declares Retrofit endpoints for a user's profile, sent and received invitations, settings and
 * themes. Each is a suspend function, so it must be called from a coroutine, and each wraps the
 * decoded reply in RainbowResult.
 */
package app.user2

import contact.Contact
import contact.RainbowTheme
import infra.rest.listeners.RainbowResult
import app.status.Invitation
import datamodel.UpdateUserRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Every path starts with a slash, so Retrofit resolves it against the host of the base URL and
 * drops any path the base URL carries.
 */
interface UserApi {

    @GET("/api/rainbow/enduser/v1.0/users/{userId}")
    suspend fun getUser(@Path("userId") userId: String): RainbowResult<Contact>

    /**
     * The body is converted to JSON by the converter configured on the Retrofit instance, and the
     * updated contact is returned.
     */
    @PUT("/api/rainbow/enduser/v1.0/users/{userId}")
    suspend fun updateUser(
        @Path("userId") userId: String,
        @Body body: UpdateUserRequest
    ): RainbowResult<Contact>

    /**
     * Each map entry becomes one query parameter, so an empty map sends none.
     */
    @GET("/api/rainbow/enduser/v1.0/users/{userId}/invitations/sent")
    suspend fun getSentInvitations(
        @Path("userId") userId: String,
        @QueryMap params: Map<String, String>
    ): RainbowResult<List<Invitation>>

    @GET("/api/rainbow/enduser/v1.0/users/{userId}/invitations/received")
    suspend fun getReceivedInvitations(
        @Path("userId") userId: String,
        @QueryMap params: Map<String, String>
    ): RainbowResult<List<Invitation>>

    /**
     * Takes no user id, so the same settings are requested whatever user is signed in.
     */
    @GET("/api/rainbow/enduser/v1.0/settings/apis")
    suspend fun getApiSettings(): RainbowResult<ApiSettingsResponse>

    @GET("/api/rainbow/enduser/v1.0/users/{userId}/settings")
    suspend fun getUserSettings(@Path("userId") userId: String): RainbowResult<UserSettingsResponse>

    @GET("/api/rainbow/enduser/v1.0/users/{userId}/themes")
    suspend fun getUserThemes(@Path("userId") userId: String): RainbowResult<RainbowTheme>

    /**
     * The format argument is sent as the format query parameter.
     */
    @GET("/api/rainbow/enduser/v1.0/themes")
    suspend fun getThemes(@Query("format") format: String): RainbowResult<List<RainbowTheme>>

    /**
     * Unit as the result type means no payload is read from a successful reply.
     */
    @PUT("/api/rainbow/enduser/v1.0/users/{userId}/settings")
    suspend fun updateUserSettings(
        @Path("userId") userId: String,
        @Body body: UserSettingsBody
    ): RainbowResult<Unit>
}
