/*
 * Retrofit interface: the call suspends and returns the containers wrapped in a RainbowResult,
 * paged by limit and offset.
 */
package app.room.container

import infra.rest.listeners.RainbowResult
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * REST access to the user's room containers (folders of rooms).
 */
interface ContainerService {
    @GET("/api/rainbow/enduser/v1.0/rooms/containers")
    suspend fun fetchContainers(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("sortOrder") sortOrder: Int
    ): RainbowResult<List<Container>>
}
