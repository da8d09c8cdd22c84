/*
 * Turns on isWhatsNewEnabled for the shared user before sign-in and seeds one unread item on the
 * help-centre REST path. It checks that whatsNewMgr.pending shows that item, then that a read
 * notice over XMPP marks the same item read. The flag is reset in finally because the server
 * belongs to SignedInSdk and outlives this test, so later sign-ins see it off even when this test
 * fails.
 */
package app.manager

import app.room2.SignedInSdk
import app.room2.SignedInSdk.send
import app.room2.SignedInSdk.server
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

/** What's new: the server's items after sign-in (for a user who has it enabled), then one read elsewhere. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class WhatsNewMgrTest {
    @Test
    fun theItemsFollowTheServer() {
        // Set before signIn, since the items are expected only for a user who has the flag enabled
        // at sign-in.
        server.rest.updateUser(SignedInSdk.aliceId, buildJsonObject { put("isWhatsNewEnabled", true) })
        server.rest.addItem("helpcenter/v1.0/whatsnews", buildJsonObject { put("id", "w1"); put("name", "Polls"); put("isRead", false) })
        try {
            val pending = SignedInSdk.signIn().whatsNewMgr.pending
            val item = SignedInSdk.await { pending.snapshot().singleOrNull() }
            assertEquals("w1" to false, item.id to item.isRead)

            SignedInSdk.sender().send(SignedInSdk.aliceJid, Message.Type.normal, StandardExtensionElement.builder("whatsnew", "jabber:iq:configuration")
                .addAttribute("action", "read").addAttribute("id", "w1").build())
            // The item taken from the pending list is polled, so the read notice must change that
            // object in place.
            SignedInSdk.await { item.takeIf { it.isRead } }
        } finally {
            server.rest.updateUser(SignedInSdk.aliceId, buildJsonObject { put("isWhatsNewEnabled", false) })
        }
    }
}
