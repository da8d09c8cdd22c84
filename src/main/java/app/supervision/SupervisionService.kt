package app.supervision

import cyvolia.CallGroup
import infra.rest.listeners.RainbowResult
import kotlinx.serialization.Serializable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Supervision REST service.
 */
interface SupervisionService {

    /** Get supervision settings. */
    @GET("/api/rainbow/telephonysupervision/v1.0/settings")
    suspend fun getSupervisionSettings(): RainbowResult<SupervisionSettings>

    /** Get the supervision groups. */
    @GET("/api/rainbow/telephonysupervision/v1.0/groups?format=full")
    suspend fun getSupervisionGroups(
        @Query("userId") userId: String
    ): RainbowResult<List<CallGroup>>

    /**
     * Supervision settings.
     * @param disableSupervisionCallNotificationsOnMobiles if true then notification should not be displayed on mobiles.
     */
    @Serializable
    data class SupervisionSettings(
        val disableSupervisionCallNotificationsOnMobiles: Boolean = false
    )
}
