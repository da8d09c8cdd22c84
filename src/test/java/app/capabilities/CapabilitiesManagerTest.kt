/*
 * Stubs three profile features on the test server, signs in, waits until all three are loaded, and
 * then checks hasFeature and the to-do limit. Each feature covers one case: enabled without a
 * limit, disabled with a limit, and disabled without a limit.
 */
package app.capabilities

import app.room2.SignedInSdk
import app.room2.SignedInSdk.server
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The user's profile features, fetched after sign-in: a feature counts when enabled or when it grants a limit. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class CapabilitiesManagerTest {
    companion object {
        /**
         * Builds a feature entry in the form the REST answer lists it. featureId is the lowercase
         * ref, and only isEnabled and limitMax vary between the features.
         */
        private fun feature(ref: String, enabled: Boolean, limitMax: Int) = buildJsonObject {
            put("featureId", ref.lowercase()); put("featureUniqueRef", ref); put("featureName", ref); put("featureType", "boolean")
            put("isEnabled", enabled); put("limitMin", 0); put("limitMax", limitMax); put("addedDate", JsonNull); put("lastUpdateDate", JsonNull)
        }
    }

    @Test
    fun featuresAreFetchedAfterSignIn() {
        // Entries are added under the signed-in user's profile features path, which the manager
        // fetches after sign-in.
        val features = "enduser/v1.0/users/${SignedInSdk.aliceId}/profiles/features"
        server.rest.addItem(features, feature("WEBRTC_CONFERENCE_ALLOWED", true, 0))
        server.rest.addItem(features, feature("TO_DO_LIST_MAX_ITEMS", false, 25))
        server.rest.addItem(features, feature("TELEPHONY_VOICE_MAIL", false, 0))
        val capabilities = SignedInSdk.signIn().capabilities
        // Waits for the list to hold all three features before asserting, because the fetch runs
        // after sign-in returns.
        SignedInSdk.await { capabilities.features.takeIf { it.size == 3 } }
        assertTrue(capabilities.hasFeature("WEBRTC_CONFERENCE_ALLOWED"))
        // This feature is disabled but has limitMax 25, so it still counts, and
        // getToDoListMaxItems returns that 25.
        assertTrue(capabilities.hasFeature("TO_DO_LIST_MAX_ITEMS"))
        assertEquals(25, capabilities.getToDoListMaxItems())
        // This one is disabled with limitMax 0, so neither condition holds and it is absent.
        assertFalse(capabilities.hasFeature("TELEPHONY_VOICE_MAIL"))
    }
}
