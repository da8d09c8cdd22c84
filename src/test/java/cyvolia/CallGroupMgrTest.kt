package cyvolia

import app.room2.SignedInSdk
import app.room2.SignedInSdk.send
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.StandardExtensionElement
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Call groups: a group change reloads the groups from the server, a member update patches the member. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class CallGroupMgrTest {
    @Test
    fun groupsAreReloadedAndTheirMembersUpdated() {
        // The group is seeded before the event arrives, so the reload finds it with member1 idle.
        SignedInSdk.server.rest.addItem("telephonysupervision/v1.0/groups", buildJsonObject {
            put("id", "group1"); put("name", "Hunt"); put("type", "hunting_group")
            put("members", JsonArray(listOf(buildJsonObject { put("memberId", "member1"); put("status", "idle") })))
        })
        val callGroupMgr = SignedInSdk.signIn().callGroupMgr
        val sender = SignedInSdk.sender()
        sender.send(SignedInSdk.aliceJid, Message.Type.headline,
            StandardExtensionElement.builder("supervisiongroup", "jabber:iq:configuration")
                .addElement("groupId", "group1").addElement("event", "created").build())
        // Gives null until the reload has stored the group.
        val group = SignedInSdk.await { callGroupMgr.getGroupById("group1") }

        sender.send(SignedInSdk.aliceJid, Message.Type.headline,
            StandardExtensionElement.builder("rvcpgroup", "jabber:iq:configuration")
                .addElement("groupId", "group1").addElement("event", "member-updated").addElement("memberId", "member1")
                .addElement("memberStatus", "busy").addElement("roles", "member").build())
        // member1 already exists as idle, so the takeIf on "busy" waits until the update has been
        // applied.
        val member = SignedInSdk.await { group.getMember("member1")?.takeIf { it.status == "busy" } }
        // A single "roles" element gives a one-item list.
        assertEquals(listOf("member"), member.roles)
    }
}
