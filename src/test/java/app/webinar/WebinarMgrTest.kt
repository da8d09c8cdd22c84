/*
 * Checks that a webinar invitation makes the app fetch the webinar from REST and put its speakers
 * into the contact cache. The webinar is stored only after `signIn` returns, and the message
 * carries nothing but its id. So the speaker's name can only have come from the fetch that the
 * invitation triggered.
 */
package app.webinar

import app.room2.SignedInSdk
import app.room2.SignedInSdk.await
import app.room2.SignedInSdk.send
import app.room2.SignedInSdk.server
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.StandardExtensionElement
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A webinar invitation received by the app's user. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class WebinarMgrTest {
    @Test
    fun anInvitationFetchesTheWebinarAndKnowsItsSpeakers() {
        val infra = SignedInSdk.signIn()
        // `addItem` returns the id the fixture gave the webinar. The message passes that id in its
        // "webinarid" attribute.
        val webinarId = server.rest.addItem("webinar/v1.0/webinars", buildJsonObject {
            put("name", "Quarterly results")
            put("speakers", buildJsonArray {
                addJsonObject { put("id", "carol-id"); put("firstName", "Carol"); put("lastName", "Speaker"); put("email", "carol@example.com") }
            })
        })
        SignedInSdk.sender().send(SignedInSdk.aliceJid, Message.Type.normal,
            StandardExtensionElement.builder("webinar", "jabber:iq:configuration")
                .addAttribute("action", "invitation").addAttribute("webinarid", webinarId).build())
        // Polls the cache by the speaker's id from the webinar's JSON until a contact appears. Its
        // first name must match the one the server stored.
        val speaker = await { infra.contactCacheMgr.getContactFromIdInternal("carol-id") }
        assertEquals("Carol", speaker.firstName)
    }
}
