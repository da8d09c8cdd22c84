/*
 * A Robolectric test of how ConfigStore derives the REST and XMPP websocket URLs from its host and
 * the server URLs stored in its settings.
 */
package app.call.control

import android.app.Application
import app.prefs.PreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigStoreTest {
    private val store = ConfigStore(PreferenceStore(RuntimeEnvironment.getApplication()))

    @Test
    fun theServerUrlOfTheSettingsGivesSchemeAndPortOfItsHost() {
        store.host = "example.org"
        assertEquals("https://example.org/", store.newRestUrl())

        // A stored server URL whose host differs from the store's host is ignored, so the default
        // https URL of the host stays.
        store.storage.putString(ConfigStore.SERVER_URL, "http://127.0.0.1:18080")
        assertEquals("https://example.org/", store.newRestUrl())
        // Once the host matches, the stored URL's scheme and port are used, and the websocket URL
        // is derived from it by adding /websocket.
        store.host = "127.0.0.1"
        assertEquals("http://127.0.0.1:18080/", store.newRestUrl())
        assertEquals("http://127.0.0.1:18080/websocket", store.xmppWebSocketUrl().toString())

        // An explicit websocket URL in storage overrides the derived one.
        store.storage.putString(ConfigStore.XMPP_WEBSOCKET_URL, "ws://127.0.0.1:5280/xmpp-websocket")
        assertEquals("ws://127.0.0.1:5280/xmpp-websocket", store.xmppWebSocketUrl().toString())
    }
}
