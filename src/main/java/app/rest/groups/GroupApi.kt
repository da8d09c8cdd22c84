/*
 * Declares suspend Retrofit endpoints for a user's contact groups, each returning its body in the
 * shared result wrapper.
 */
package app.rest.groups

import infra.rest.listeners.RainbowResult
import contact.ContactGroup
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface GroupApi {

    /**
     * Paged by limit and offset, with the medium format fixed in the path; each entry decodes to
     * GroupResponse.
     */
    @GET("/api/rainbow/enduser/v1.0/users/{userId}/groups?format=medium")
    suspend fun getGroups(
        @Path("userId") userId: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): RainbowResult<List<GroupResponse>>

    @GET("/api/rainbow/enduser/v1.0/users/{userId}/groups/{groupId}")
    suspend fun getGroup(
        @Path("userId") userId: String,
        @Path("groupId") groupId: String
    ): RainbowResult<ContactGroup>

}
