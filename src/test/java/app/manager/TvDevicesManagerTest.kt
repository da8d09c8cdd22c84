package app.manager

import app.room2.SignedInSdk
import app.room2.SignedInSdk.send
import com.torvitec.app.tv.TvDevice
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.StandardExtensionElement
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A TV device the server announces as changed takes its new name and location. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class TvDevicesManagerTest {
    @Test
    fun aChangedTvDeviceIsUpdated() {
        val tv = TvDevice("tv1", "Old name")
        SignedInSdk.signIn().tvDevicesMgr.listeners.add(tv)
        SignedInSdk.sender().send(SignedInSdk.aliceJid, Message.Type.normal, StandardExtensionElement.builder("rainbowTV", "jabber:iq:configuration")
            .addAttribute("tvId", "tv1").addElement("name", "Meeting room TV").addElement("location", "2nd floor").build())
        SignedInSdk.await { tv.takeIf { it.name == "Meeting room TV" } }
        assertEquals("2nd floor", tv.location)
    }
}
