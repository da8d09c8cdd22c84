/*
 * Checks that the favorites manager loads the favorites stored on the server once sign-in
 * completes. Before signing in, the test adds a new user and seeds a favorite for that user at
 * alice's favorites path. It then waits on the favorites flow until an entry appears and checks
 * the entry's peer id and type.
 */
package app.favorites

import app.room2.SignedInSdk
import app.room2.SignedInSdk.server
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import model.ConversationType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.torvitec.rainbow.smartcallcontrol.MyApplication

/** The favourites the server holds are fetched after sign-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class FavoritesManagerTest {
    @Test
    fun theServerFavoritesAreFetchedAfterSignIn() {
        val bobId = server.addUser("bob-fav", "bob-fav@example.com", "secret")
        // Seeded before signIn, so the fetch made at sign-in already finds the favorite.
        server.rest.addItem("enduser/v1.0/users/${SignedInSdk.aliceId}/favorites", buildJsonObject {
            put("peerId", bobId); put("type", "user"); put("position", 0)
        })
        val favoritesMgr = SignedInSdk.signIn().favoritesMgr
        // Waits until the flow's list has a first element, then casts that element to Favorite.
        val favorite = SignedInSdk.await { favoritesMgr.favorites.value.firstOrNull() } as Favorite
        assertEquals(bobId, favorite.peerId)
        assertEquals(ConversationType.USER, favorite.type)
    }
}
