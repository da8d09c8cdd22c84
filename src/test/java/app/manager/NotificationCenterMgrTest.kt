/*
 * Checks that the signed-in user's notification centre list follows the server. One entry is
 * seeded over REST before sign-in, then a create and a delete are pushed as XMPP messages from a
 * second connection. Every check reads items.snapshot() inside SignedInSdk.await, so each step
 * waits until the list reaches the expected shape instead of asserting at once. The order matters:
 * n2 must be seen before n1 is deleted, so the final list proves that both notices were applied.
 */
package app.manager

import app.room2.SignedInSdk
import app.room2.SignedInSdk.server
import app.room2.SignedInSdk.send
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.StandardExtensionElement
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The notification centre: the server's list after sign-in, then the entries the server creates and deletes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class NotificationCenterMgrTest {
    @Test
    fun theListFollowsTheServer() {
        val bobId = server.addUser("bob-nc", "bob-nc@example.com", "secret")
        server.rest.addItem("enduser/v1.0/users/${SignedInSdk.aliceId}/notificationcenter", buildJsonObject {
            put("id", "n1"); put("type", "mention"); put("owner", SignedInSdk.aliceId); put("sender", bobId); put("isRead", false)
            putJsonObject("content") { put("messageId", "m1"); put("messageText", "@alice look") }
        })
        val items = SignedInSdk.signIn().notificationCenterMgr.items
        // singleOrNull gives a value only while exactly one entry is present, so this waits for
        // the seeded n1 alone.
        val first = SignedInSdk.await { items.snapshot().singleOrNull() }
        assertEquals("n1", first.id)
        assertEquals("@alice look", first.content.messageText)

        val sender = SignedInSdk.sender()
        val to = SignedInSdk.aliceJid
        // The create notice carries the entry's fields as attributes and its content as a JSON
        // string in a child element, whereas the REST seed gives content as a JSON object.
        sender.send(to, Message.Type.normal, StandardExtensionElement.builder("notificationcenter", "jabber:iq:configuration")
            .addAttribute("action", "create").addAttribute("id", "n2").addAttribute("type", "mention")
            .addAttribute("owner", SignedInSdk.aliceId).addAttribute("sender", bobId)
            .addElement("content", """{"messageId": "m2", "messageText": "@alice again"}""").build())
        SignedInSdk.await { items.snapshot().takeIf { list -> list.any { it.id == "n2" } } }
        sender.send(to, Message.Type.normal, StandardExtensionElement.builder("notificationcenter", "jabber:iq:configuration")
            .addAttribute("action", "delete").addAttribute("id", "n1").build())
        // Waits for n1 to vanish; the assert then needs n2 to be the only entry left, so a
        // duplicated n2 would also fail.
        val left = SignedInSdk.await { items.snapshot().takeIf { list -> list.none { it.id == "n1" } } }
        assertEquals(listOf("n2"), left.map { it.id })
    }
}
