/*
 * Retrofit interface with suspend calls on one user's notification center, all under the same path
 * prefix. It fetches the notification list, posts mentions and deletes mentions, and the two
 * mention calls share one path.
 */
package app.notificationcenter

import infra.rest.listeners.RainbowResult
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Path
import retrofit2.http.POST

interface NotificationCenterService {

    @GET("/api/rainbow/enduser/v1.0/users/{userId}/notificationcenter")
    suspend fun getNotifications(@Path("userId") userId: String): RainbowResult<List<Notification2>>?


    @POST("/api/rainbow/enduser/v1.0/users/{userId}/notificationcenter/mention")
    suspend fun notifyMentions(
        @Path("userId") userId: String,
        @Body mentionsBody: NotificationCenterNotifyMentionsBody
    ): RainbowResult<List<Notification2>>?

    @HTTP(method = "DELETE", path = "/api/rainbow/enduser/v1.0/users/{userId}/notificationcenter/mention", hasBody = true)
    suspend fun deleteMentions(
        @Path("userId") userId: String,
        @Body mentionsBody: NotificationCenterDeleteMentionsBody
    ): RainbowResult<Unit>
}
