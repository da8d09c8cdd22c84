/*
 * Declares two Retrofit suspend endpoints for one user's favorites. One lists them and the other
 * deletes one by id. Each wraps its outcome in RainbowResult.
 */
package api.favorites

import app.favorites.Favorite
import infra.rest.listeners.RainbowResult
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path

interface FavoritesApi {

    @GET("/api/rainbow/enduser/v1.0/users/{userId}/favorites")
    suspend fun fetchFavorites(@Path("userId") userId: String): RainbowResult<List<Favorite>>

    @DELETE("/api/rainbow/enduser/v1.0/users/{userId}/favorites/{favoriteId}")
    suspend fun deleteFavorite(@Path("userId") userId: String, @Path("favoriteId") favoriteId: String): RainbowResult<Unit>
}
