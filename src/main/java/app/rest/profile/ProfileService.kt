/*
 * Retrofit service with two suspend GET calls under a user's profiles path, where userId fills the
 * path. Profiles come back as WhatsNewItem and features as a nullable Feature list.
 */
package app.rest.profile

import contact.WhatsNewItem
import infra.rest.listeners.RainbowResult
import retrofit2.http.GET
import retrofit2.http.Path

interface ProfileService {

	@GET("/api/rainbow/enduser/v1.0/users/{userId}/profiles")
	suspend fun getProfiles(@Path("userId") userId: String?): RainbowResult<List<WhatsNewItem>>

	@GET("/api/rainbow/enduser/v1.0/users/{userId}/profiles/features")
	suspend fun getFeatures(@Path("userId") userId: String?): RainbowResult<List<Feature>?>
}
