/*
 * Checks that a single headline to the user, carrying both a routing element and a
 * personal-routines element, updates two things in the routing manager: its ringing devices and
 * its routine state. The routine exists only on the REST fixture, under id routine1. The
 * notification carries just that id and the action "create", so the name "Holidays" and the active
 * flag in the assertions can only come from the server.
 */
package app.routing

import app.room2.SignedInSdk
import app.room2.SignedInSdk.send
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.StandardExtensionElement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Routing notifications: the ringing devices are taken from the message, a created routine is fetched from the server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class RoutingManagerTest {
    @Test
    fun ringingDevicesAndACreatedRoutineFollowTheServer() {
        SignedInSdk.server.rest.addItem("voice/v1.0/personalroutines", buildJsonObject {
            put("id", "routine1"); put("name", "Holidays"); put("active", true)
        })
        val routingMgr = SignedInSdk.signIn().routingMgr
        val ns = "urn:xmpp:rvcp:userConfiguration:1"
        // The message goes to the bare JID as a headline. `signIn` has already waited for the
        // session's presence, before which the server would drop such messages.
        SignedInSdk.sender().send(SignedInSdk.aliceJid, Message.Type.headline,
            StandardExtensionElement.builder("routing", ns)
                .addElement(StandardExtensionElement.builder("destination", ns).addAttribute("id", "d1")
                    .addAttribute("deviceId", "dev1").addAttribute("type", "webrtc").build()).build(),
            StandardExtensionElement.builder("personalRoutines", "urn:xmpp:pbxagent:telephony:1")
                .addAttribute("routineId", "routine1").addAttribute("action", "create").build())

        // `nomadicStatus.value` stays null until the routing element has been handled. The only
        // expected device id is the destination's `deviceId` attribute, dev1, not its `id`, d1.
        val devices = SignedInSdk.await { routingMgr.nomadicStatus.value }
        assertEquals(listOf("dev1"), devices.map { it.deviceId })
        // `singleOrNull` yields null while the snapshot is empty, or holds more than one routine,
        // so `await` keeps polling until exactly one is present.
        val routine = SignedInSdk.await { routingMgr.stateHolder.snapshot().singleOrNull() }
        assertEquals("Holidays", routine.name)
        assertTrue(routine.isActive)
    }
}
