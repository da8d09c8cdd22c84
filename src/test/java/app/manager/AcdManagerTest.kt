/*
 * Checks that an ACD agent status pushed over XMPP replaces the status fetched at sign-in. The
 * server's acd status document starts as loggedOn for agent-7. Once acdMgr shows that state, the
 * test sends alice an acdagent message wrapping a withdrawn status and waits for the manager's
 * status to become WITHDRAWN.
 */
package app.manager

import app.room2.SignedInSdk
import app.room2.SignedInSdk.server
import app.room2.SignedInSdk.send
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
import rest.telephony.hybrid.AcdAgentStatus
import com.torvitec.rainbow.smartcallcontrol.MyApplication

/** The ACD agent status pushed by the telephony server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class AcdManagerTest {
    @Test
    fun aPushedWithdrawalIsTheAgentsNewStatus() {
        // The same agent id as the pushed status below, so only the state differs.
        server.rest.setDocument("telephony/v1.0/acd/status", buildJsonObject { put("state", "loggedOn"); put("agentId", "agent-7") })
        val acdMgr = SignedInSdk.signIn().acdMgr
        // the status fetched after sign-in lands first, else it could overwrite the pushed one
        SignedInSdk.await { acdMgr.status?.takeIf { it.state == AcdAgentStatus.AgentState.LOGGED_ON } }
        val status = StandardExtensionElement.builder("status", "urn:xmpp:pbxagent:acd:1")
            .addAttribute("state", "withdrawn").addAttribute("agentId", "agent-7").addAttribute("currentGroupId", "").build()
        SignedInSdk.sender().send(SignedInSdk.aliceJid, Message.Type.normal,
            StandardExtensionElement.builder("acdagent", "urn:xmpp:pbxagent:acd:1").addElement(status).build())
        val agent = SignedInSdk.await { acdMgr.status?.takeIf { it.state == AcdAgentStatus.AgentState.WITHDRAWN } }
        assertEquals("agent-7", agent.agentId)
        // isWithdrawn must agree with the new status.
        assertTrue(acdMgr.isWithdrawn())
    }
}
