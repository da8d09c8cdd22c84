/*
 * Retrofit interface whose suspend endpoints list, create and delete one user's conversations and
 * post instant messages, each wrapping its response in RainbowResult.
 */
package app.conversation

import app.user2.UserMessagesBody
import app.user2.UserMessagesResponse

import infra.rest.listeners.RainbowResult

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface ConversationApi2 {
    @DELETE("/api/rainbow/enduser/v1.0/users/{userId}/conversations/{conversationId}")
    suspend fun deleteConversation(
        @Path("userId") userId: String,
        @Path("conversationId") conversationsId: String): RainbowResult<Unit>

    @GET("/api/rainbow/enduser/v1.0/users/{userId}/conversations")
    suspend fun getConversations(
        @Path("userId") userId: String): RainbowResult<List<ConversationApi>>

    /**
     * Posts to the same path that getConversations reads, with the peer and type carried in the
     * request body.
     */
    @POST("/api/rainbow/enduser/v1.0/users/{userId}/conversations")
    suspend fun createConversation(
        @Path("userId") userId: String,
        @Body request: CreateConversationRequest
    ): RainbowResult<ConversationApi>

    /**
     * Posts one UserMessagesBody to the user's ims path and expects a list of responses back.
     */
    @POST("/api/rainbow/enduser/v1.0/users/{userId}/ims")
    suspend fun createIm(@Path("userId") userId: String?, @Body request: UserMessagesBody): RainbowResult<List<UserMessagesResponse>>
}
