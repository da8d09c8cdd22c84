/*
 * Seeds two devices over REST, signs in and checks that tvDevicesMgr holds only the one whose
 * state is associated. It then sends a rainbowTV configuration notice with that device's id and a
 * new name and location. The device object fetched first is awaited and asserted on again, so the
 * notice must update that same object in place rather than replace it.
 */
package app.manager

import app.room2.SignedInSdk
import app.room2.SignedInSdk.send
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.StandardExtensionElement
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The user's TV devices: the associated ones fetched at sign-in, then changed by the server's notice. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class TvDevicesManagerTest {
    @Test
    fun theAssociatedTvDevicesAreFetchedAndAChangedOneIsUpdated() {
        val rest = SignedInSdk.server.rest
        val devices = "enduser/v1.0/devices"
        rest.addItem(devices, buildJsonObject { put("name", "Old name"); put("state", "associated") })
        rest.addItem(devices, buildJsonObject { put("name", "Spare TV"); put("state", "unassociated") })
        val listeners = SignedInSdk.signIn().tvDevicesMgr.listeners
        // singleOrNull needs exactly one device, which rules out the unassociated Spare TV.
        val tv = SignedInSdk.await { listeners.snapshot().singleOrNull() }
        assertEquals("Old name", tv.name)

        SignedInSdk.sender().send(SignedInSdk.aliceJid, Message.Type.normal, StandardExtensionElement.builder("rainbowTV", "jabber:iq:configuration")
            .addAttribute("tvId", tv.id).addElement("name", "Meeting room TV").addElement("location", "2nd floor").build())
        SignedInSdk.await { tv.takeIf { it.name == "Meeting room TV" } }
        // The location comes from the same notice as the name, so it is checked once the name has
        // changed.
        assertEquals("2nd floor", tv.location)
    }
}
