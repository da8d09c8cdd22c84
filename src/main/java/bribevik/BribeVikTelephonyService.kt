/*
 * Retrofit declaration of the voice REST calls. Each suspend method issues one HTTP request and
 * yields the decoded body wrapped in RainbowResult, with Unit where no body is read. Most paths
 * sit under the voice v1.0 prefix. The overflow status and incoming blacklist calls go through the
 * provisioning prefix instead and need a systemId. Path values are URL-encoded by Retrofit before
 * they are substituted into the template.
 */
package bribevik

import app.routing.ForwardStatus
import cyvolia.CallGroup
import datamodel.Routine
import infra.rest.listeners.RainbowResult
import kotlinx.serialization.Serializable
import rest.voicemail.GroupVoicemailCounterResponse
import rest.voicemail.BribeVikVoicemail
import rest.voicemail.VoiceMessagesCounter
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface BribeVikTelephonyService {
    /**
     * Retrofit leaves out a query parameter whose value is null, so a null callId sends only
     * deviceId.
     */
    @GET("/api/rainbow/voice/v1.0/snapshot")
    suspend fun getSnapshot(
        @Query("callId") callId: String?,
        @Query("deviceId") deviceId: String
    ) : RainbowResult<BribeVikCalls>

    /**
     * Response wrapper for getGreetings: if the greetings field is absent from the body,
     * kotlinx.serialization falls back to the empty-list default, and equality compares the lists
     * element by element.
     */
    @Serializable
    class UserGreetings(
        val greetings: List<UserGreeting> = emptyList()
    ) {
        override fun hashCode(): Int = greetings.hashCode()

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UserGreetings) return false
            if (greetings != other.greetings) return false
            return true
        }

        override fun toString(): String = "UserGreetings(greetings=$greetings)"
    }

    @GET("/api/rainbow/voice/v1.0/devices")
    suspend fun getDevices(): RainbowResult<List<BribeVikDevice>>

    @POST("/api/rainbow/voice/v1.0/calls")
    suspend fun createCall(
        @Body request: MakeCallRequest
    ): RainbowResult<Unit>

    /**
     * The call in the path is the active one, while the held call travels in the TransferRequest
     * body as heldCallId.
     */
    @POST("/api/rainbow/voice/v1.0/calls/{activeCallID}/transfer")
    suspend fun transferCall(
        @Path("activeCallID") activeCallID: String,
        @Body request: TransferRequest
    ): RainbowResult<Unit>

    @GET("/api/rainbow/voice/v1.0/groups/{callGroupId}/messages")
    suspend fun getGroupMessages(
        @Path("callGroupId") callGroupId: String
    ): RainbowResult<List<BribeVikVoicemail>>

    /**
     * Both path segments are required, and Retrofit URL-encodes each before substituting it.
     */
    @GET("/api/rainbow/rvcpprovisioning/v1.0/cloudpbxs/{systemId}/subscribers/{phoneNumberId}/overflow/status")
    suspend fun getOverflowStatus(
        @Path("systemId") systemId: String,
        @Path("phoneNumberId") phoneNumberId: String
    ): RainbowResult<OverflowStatus>

    /**
     * The list type is nullable, so a successful result may carry null rather than an empty list.
     */
    @GET("/api/rainbow/voice/v1.0/groups/messages-summary")
    suspend fun getGroupsMessagesSummary(): RainbowResult<List<GroupVoicemailCounterResponse>?>

    @GET("/api/rainbow/voice/v1.0/settings")
    suspend fun getSettings(): RainbowResult<Settings>

    @GET("/api/rainbow/voice/v1.0/greetings")
    suspend fun getGreetings(): RainbowResult<UserGreetings>

    /**
     * Uses the same path as getMessages but decodes the body as a VoiceMessagesCounter instead of
     * a list of voicemails.
     */
    @GET("/api/rainbow/voice/v1.0/messages")
    suspend fun getMessageSummary(): RainbowResult<VoiceMessagesCounter>

    @GET("/api/rainbow/voice/v1.0/personalroutines")
    suspend fun getPersonalRoutines(): RainbowResult<Routines>

    @GET("/api/rainbow/rvcpprovisioning/v1.0/cloudpbxs/{systemId}/groups/{groupId}/incoming-blacklist")
    suspend fun getIncomingBlacklist(
        @Path("systemId") systemId: String,
        @Path("groupId") groupId: String
    ): RainbowResult<List<String>>

    @GET("/api/rainbow/voice/v1.0/routing")
    suspend fun getRouting() : RainbowResult<Destinations>

    /**
     * Shares DestinationRequest with deflectCall: the target goes in the body and the call id in
     * the path.
     */
    @POST("/api/rainbow/voice/v1.0/calls/{callId}/blind-transfer")
    suspend fun blindTransferCall(@Path("callId") callId: String, @Body destinationRequest: DestinationRequest) : RainbowResult<Unit>

    @GET("/api/rainbow/voice/v1.0/cli-options")
    suspend fun getCliOptions() : RainbowResult<List<Any>>

    /**
     * Sent as a POST with a HoldRetrieveRequest body, with the call chosen by the id in the path.
     */
    @POST("/api/rainbow/voice/v1.0/calls/{callId}/hold")
    suspend fun holdCall(@Path("callId") callId: String, @Body request: HoldRetrieveRequest) : RainbowResult<Unit>

    @GET("/api/rainbow/voice/v1.0/groups")
    suspend fun getGroups() : RainbowResult<List<CallGroup>>

    @GET("/api/rainbow/voice/v1.0/emergency-numbers")
    suspend fun getEmergencyNumbers() : RainbowResult<EmergencyNumbers>

    @POST("/api/rainbow/voice/v1.0/calls/{callId}/deflect")
    suspend fun deflectCall(@Path("callId") callId: String, @Body request: DestinationRequest) : RainbowResult<Unit>

    @GET("/api/rainbow/voice/v1.0/clir-options")
    suspend fun getClirOptions() : RainbowResult<ClirRequest>

    @GET("/api/rainbow/voice/v1.0/voicemail-greetings")
    suspend fun getVoicemailGreetings() : RainbowResult<List<Greeting>>

    /**
     * Removes the call identified by callId with an HTTP DELETE and reads no body.
     */
    @DELETE("/api/rainbow/voice/v1.0/calls/{callId}")
    suspend fun deleteCall(@Path("callId") callId: String) : RainbowResult<Unit>

    @GET("/api/rainbow/voice/v1.0/messages")
    suspend fun getMessages() : RainbowResult<List<BribeVikVoicemail>>

    @GET("/api/rainbow/voice/v1.0/forwards")
    suspend fun getForwards() : RainbowResult<List<ForwardStatus>>

    //region: Routines API: Get routine
    @GET("/api/rainbow/voice/v1.0/personalroutines/{routineId}")
    suspend fun getPersonalRoutine(@Path("routineId") id: String): RainbowResult<Routine>

    //endregion
}
