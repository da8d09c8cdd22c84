/*
 * Declares one Retrofit suspend call that fetches what's-new entries from the help center,
 * filtered by the query values it is given.
 */
package api.whatsnew

import com.torvitec.infra.rest.whatsnew.WhatsNew
import infra.rest.listeners.RainbowResult
import retrofit2.http.GET
import retrofit2.http.Query

interface WhatsNewApi {

    /**
     * The limit of 20 is fixed in the path. Retrofit leaves out the nullable options and
     * toSprintNumber parameters when they are null.
     */
    @GET("/api/rainbow/helpcenter/v1.0/whatsnews?limit=20")
    suspend fun fetchWhatsNew(
        @Query("licences") licences: String,
        @Query("features") features: String,
        @Query("options") options: String?,
        @Query("format") format: String,
        @Query("locale") locale: String,
        @Query("toSprintNumber") toSprintNumber: String?
    ): RainbowResult<List<WhatsNew>>
}
