package app.rest.api

import app.rest.profile.Feature
import app.status.Company
import infra.rest.listeners.RainbowResult
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit calls for company data. Each call suspends and returns a RainbowResult wrapper, not a
 * raw body, so callers check success or error themselves.
 */
interface CompanyApi {

    /**
     * Get a company.
     * @param [companyId] Company id.
     * @param [format] Format.
     */
    @GET("/api/rainbow/enduser/v1.0/companies/{companyId}")
    suspend fun getCompany(
        @Path("companyId") companyId: String,
        @Query("format") format: String
    ): RainbowResult<Company>

    /**
     * Get the list of the company subscription features.
     * @param [companyId] Company id.
     */
    @GET("/api/rainbow/subscription/v1.0/companies/{companyId}/subscriptions/features")
    suspend fun getSubscriptionFeatures(@Path("companyId") companyId: String): RainbowResult<List<Feature>>

}
