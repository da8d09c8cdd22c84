/*
 * Follows telephony keys from the REST fixture into the key store, and then through XMPP
 * "telephony-key" notifications. The TELEPHONY_MAX_KEYS feature is added before `signIn` and
 * removed after each test, so the shared server does not keep it. Instead of polling, the store's
 * flow is awaited with `first` under a 20-second `withTimeout`. Each step waits for the list size
 * its notification should produce; a timeout throws instead of hanging.
 */
package app.telephony3

import app.room2.SignedInSdk
import app.room2.SignedInSdk.send
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.StandardExtensionElement
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Telephony keys: the server's active keys are stored after sign-in, a created key is added to them and a deleted one removed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class GalnoLioManagerTest {
    private val features get() = "enduser/v1.0/users/${SignedInSdk.aliceId}/profiles/features"

    @After
    fun removeFeature() {
        SignedInSdk.server.rest.removeItem(features, "TELEPHONY_MAX_KEYS")
    }

    @Test
    fun theServersKeysAreStoredAndCreatedAndDeletedKeysFollow() {
        val rest = SignedInSdk.server.rest
        rest.addItem(features, buildJsonObject {
            put("id", "TELEPHONY_MAX_KEYS"); put("featureId", "keys"); put("featureUniqueRef", "TELEPHONY_MAX_KEYS"); put("featureName", "keys"); put("featureType", "number")
            put("limitMax", 10); put("addedDate", JsonNull); put("lastUpdateDate", JsonNull)
        })
        // Builds a key in the REST shape. Only the id, the active flag and the name differ between
        // keys.
        fun key(id: String, active: Boolean) = buildJsonObject {
            put("id", id); put("position", 1); put("origin", "personal"); put("locked", false); put("type", "featureCode")
            put("featureCodeSubType", "dial"); put("name", "Pickup $id"); put("number", "*8"); put("active", active)
        }
        // key1 is active and key0 is not. Both arrive in the same list.
        rest.setDocument("enduser/v1.0/users/${SignedInSdk.aliceId}/telephony-keys", buildJsonObject {
            put("telephonyKeys", JsonArray(listOf(key("key1", true), key("key0", false))))
        })
        val keyStore = SignedInSdk.signIn().galnoLioMgr.keyStore
        // `first { it.isNotEmpty() }` takes the first non-empty emission. The assertion then shows
        // that only key1 was stored, so the inactive key0 was left out.
        val stored = runBlocking { withTimeout(20_000) { keyStore.getRoomsFlow().first { it.isNotEmpty() } } }
        assertEquals(listOf("key1"), stored.map { it.keyId })

        // Unlike the REST JSON, the notification puts the key id in an attribute and every other
        // field in a child element holding text, including booleans and numbers.
        SignedInSdk.sender().send(SignedInSdk.aliceJid, Message.Type.normal,
            StandardExtensionElement.builder("telephony-key", "jabber:iq:configuration")
                .addAttribute("action", "create").addAttribute("keyId", "key2")
                .addElement("position", "2").addElement("type", "featureCode").addElement("origin", "personal")
                .addElement("name", "Park").addElement("locked", "false").addElement("active", "true")
                .addElement("number", "*9").addElement("featureCodeSubType", "dial").build())
        // The created key2 comes after key1 in the stored list.
        val keys = runBlocking { withTimeout(20_000) { keyStore.getRoomsFlow().first { it.size == 2 } } }
        assertEquals(listOf("key1", "key2"), keys.map { it.keyId })

        SignedInSdk.sender().send(SignedInSdk.aliceJid, Message.Type.normal,
            StandardExtensionElement.builder("telephony-key", "jabber:iq:configuration")
                .addAttribute("action", "delete").addAttribute("keyId", "key1")
                .addElement("position", "1").addElement("type", "featureCode").addElement("origin", "personal")
                .addElement("name", "Pickup key1").addElement("number", "*8").addElement("featureCodeSubType", "dial").build())
        // Waiting for a size of one proves key1 was removed. The assertion shows that key2 is what
        // remains.
        val left = runBlocking { withTimeout(20_000) { keyStore.getRoomsFlow().first { it.size == 1 } } }
        assertEquals(listOf("key2"), left.map { it.keyId })
    }
}
