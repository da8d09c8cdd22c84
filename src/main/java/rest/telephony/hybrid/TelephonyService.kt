package rest.telephony.hybrid

import app.routing.NomadicStatus
import infra.rest.listeners.RainbowResult
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import rest.voicemail.VoiceMessagesResponse

/**
 * Service pour les endpoints de la feature Telephony
 * URL de base: /api/rainbow/telephony/v1.0/
 */
interface TelephonyService {

    /**
     * Get forward (récupérer la config forward)
     */
    @GET("/api/rainbow/telephony/v1.0/forward")
    suspend fun getForward(): RainbowResult<Unit?>

    /**
     * Get voice messages
     */
    @GET("/api/rainbow/telephony/v1.0/voicemessages")
    suspend fun getVoiceMessages(): RainbowResult<VoiceMessagesResponse?>

    /**
     * Get voice message counters
     */
    @GET("/api/rainbow/telephony/v1.0/voicemessages/counters")
    suspend fun getVoiceMessageCounters(): RainbowResult<VoiceMessagesResponse?>

    /**
     * End a call
     * @param callId Call ID
     */
    @DELETE("/api/rainbow/telephony/v1.0/calls/{callId}")
    suspend fun deleteCall(@Path("callId") callId: String): RainbowResult<Unit?>

    /**
     * Hold a call
     * @param callId Call ID
     */
    @PUT("/api/rainbow/telephony/v1.0/calls/{callId}/hold")
    suspend fun holdCall(@Path("callId") callId: String): RainbowResult<Unit?>

    /**
     * Start consultation call
     * @param callId Call ID
     * @param consultationRequest Consultation request body
     */
    @POST("/api/rainbow/telephony/v1.0/calls/{callId}/consultation")
    suspend fun startConsultation(@Path("callId") callId: String, @Body consultationRequest: ConsultationRequest): RainbowResult<Unit?>

    /**
     * Get forward overflow
     */
    @GET("/api/rainbow/telephony/v1.0/forwardOverflow")
    suspend fun getForwardOverflow(): RainbowResult<Unit?>

    /**
     * Transfer a call
     * @param otherCallId Call ID of the call to transfer
     * @param heldCallId Call ID of the held call
     */
    @PUT("/api/rainbow/telephony/v1.0/calls/{otherCallID}/transfer/{heldCallId}")
    suspend fun transferCall(@Path("otherCallID") otherCallId: String, @Path("heldCallId") heldCallId: String): RainbowResult<Unit?>

    /**
     * Get nomadic status
     */
    @GET("/api/rainbow/telephony/v1.0/nomadic")
    suspend fun getNomadic(): RainbowResult<NomadicStatus?>

    /**
     * Get ACD group status
     * @param groupId ACD group ID
     */
    @GET("/api/rainbow/telephony/v1.0/acd/status/group/{groupId}")
    suspend fun getAcdGroupStatus(@Path("groupId") groupId: String): RainbowResult<AcdGroupStatusResponse?>

    /**
     * Nomadic login
     * @param nomadicRequest Nomadic request body
     */
    @PUT("/api/rainbow/telephony/v1.0/nomadic/login")
    suspend fun loginNomadic(@Body nomadicRequest: NomadicRequest): RainbowResult<Unit?>

    /**
     * Get secondary device snapshot
     */
    @GET("/api/rainbow/telephony/v1.0/snapshotdevice?deviceType=SECONDARY")
    suspend fun getSecondaryDeviceSnapshot(): RainbowResult<Connections?>

    /**
     * Answer a call
     * @param callId Call ID
     */
    @PUT("/api/rainbow/telephony/v1.0/calls/{callId}/answer")
    suspend fun answerCall(@Path("callId") callId: String): RainbowResult<Unit?>

    /**
     * Get hunting group info
     */
    @GET("/api/rainbow/telephony/v1.0/dynamicstate/huntinggroupinfo")
    suspend fun getHuntingGroupInfo(): RainbowResult<OxeHuntingGroup?>

    /**
     * Get call snapshot
     * @param callId Call ID
     */
    @GET("/api/rainbow/telephony/v1.0/calls/{callId}/snapshot")
    suspend fun getCallSnapshot(@Path("callId") callId: String): RainbowResult<Connection?>

    /**
     * Make a call
     * @param callRequest Call request body
     */
    @POST("/api/rainbow/telephony/v1.0/calls")
    suspend fun makeCall(@Body callRequest: CallRequest): RainbowResult<Unit?>

    /**
     * Deflect a call
     * @param callId Call ID
     * @param deflectRequest Deflect request body
     */
    @PUT("/api/rainbow/telephony/v1.0/calls/{callId}/deflect")
    suspend fun deflectCall(@Path("callId") callId: String, @Body deflectRequest: DeflectRequest): RainbowResult<Unit?>

    /**
     * Get user forward configuration
     * @param userJid User JID
     */
    @GET("/api/rainbow/telephony/v1.0/admin/forward/{userJid}")
    suspend fun getUserForward(@Path("userJid") userJid: String): RainbowResult<Forward?>

    /**
     * Get ACD agent status
     */
    @GET("/api/rainbow/telephony/v1.0/acd/status")
    suspend fun getAcdStatus(): RainbowResult<AcdAgentStatus?>

    /**
     * Withdraw from ACD
     * @param acdRequest ACD request body
     * @param analyticsType Analytics type
     * @param analyticsReasonProvided Analytics reason provided
     */
    @POST("/api/rainbow/telephony/v1.0/acd/withdrawal")
    suspend fun withdrawFromAcd(
        @Body acdRequest: AcdRequest,
        @Query("analyticsType") analyticsType: String,
        @Query("analyticsReasonProvided") analyticsReasonProvided: String
    ): RainbowResult<Unit?>

    /**
     * Forward configuration
     */
    @Serializable
    @SerialName("com.torvitec.infra.rest.telephony.hybrid.PBXTelephonyService.Forward")
    data class Forward(
        @SerialName("forwardTo") val forwardTo: String = "",
        @SerialName("forwardType") val forwardType: String = "",
        @SerialName("pbxForwardType") val pbxForwardType: String = ""
    ) {
        // Empty companion object gives callers a place to hang extension functions such as
        // factories.
        companion object
    }
}
