/*
 * Checks that InvitationManager fetches received invitations at sign-in and again when the server
 * announces a new one. One pending invitation is seeded before sign-in and a second afterwards.
 * The second becomes visible only after a userinvite create notice is sent to alice, and the test
 * then expects both invitations in order.
 */
package app.manager

import app.room2.SignedInSdk
import app.room2.SignedInSdk.server
import app.room2.SignedInSdk.send
import app.status.RequestStatus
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

/** The invitations the user received: fetched after sign-in, fetched again when the server says a new one came. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class InvitationManagerTest {
    @Test
    fun receivedInvitationsAreFetchedAtSignInAndOnTheServersNotice() {
        // Alice's received-invitations collection on the server, under her user id.
        val received = "enduser/v1.0/users/${server.let { SignedInSdk.aliceId }}/invitations/received"
        server.rest.addItem(received, buildJsonObject {
            put("type", "visibility"); put("status", "pending"); put("invitingEmail", "bob@example.com")
        })
        val infra = SignedInSdk.signIn()
        // single fails unless exactly one InvitationManager is registered among the components.
        val invitationMgr = infra.components.filterIsInstance<InvitationManager>().single()
        val first = SignedInSdk.await { invitationMgr.receivedInvites.value.takeIf { it.size == 1 } }
        assertEquals(RequestStatus.PENDING, first[0].status)
        assertEquals("bob@example.com", first[0].invitingEmail)

        // Added after sign-in, so only a new fetch can pick it up.
        server.rest.addItem(received, buildJsonObject {
            put("type", "visibility"); put("status", "pending"); put("invitingEmail", "carol@example.com")
        })
        // A create notice for a received, pending invitation; this is what prompts the second
        // fetch.
        SignedInSdk.sender().send(SignedInSdk.aliceJid, Message.Type.normal,
            StandardExtensionElement.builder("userinvite", "jabber:iq:configuration")
                .addAttribute("action", "create").addAttribute("type", "received").addAttribute("status", "pending").build())
        val both = SignedInSdk.await { invitationMgr.receivedInvites.value.takeIf { it.size == 2 } }
        // Both invitations, in the order the server stores them.
        assertEquals(listOf("bob@example.com", "carol@example.com"), both.map { it.invitingEmail })
    }
}
