package pins2

import app.manager.Conversation
import app.room2.SignedInSdk
import app.room2.SignedInSdk.send
import app.room2.SignedInSdk.server
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import infrastructure.Infrastructure
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import model.ConversationType
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.StandardExtensionElement
import org.jivesoftware.smack.packet.StanzaBuilder
import org.jxmpp.jid.impl.JidCreate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The pins of a conversation: fetched from the server, then one the peer pins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class PinManagerTest {
    @Test
    fun thePinsFollowTheServer() {
        // signIn gives the signed-in Infrastructure, whose managers the tests read.
        val infra = SignedInSdk.signIn()
        val sender = SignedInSdk.sender()
        // The conversation's jid is the sender's bare jid, so the stanzas the sender sends below
        // belong to this conversation.
        val conversation = conversationWith(infra, sender.user.asBareJid().toString(), "peer1")
        // Pins are served per user and per peer, here alice's pins with peer1.
        server.rest.addItem("enduser/v1.0/users/${SignedInSdk.aliceId}/pins/users/peer1", buildJsonObject {
            put("id", "p1"); put("text", "the address")
        })
        // The fetch suspends, so runBlocking waits for it.
        val fetched = runBlocking { infra.pinMgr.getPinnedMessagesInConversation(conversation) }
        assertEquals(listOf("p1" to "the address"), fetched.value!!.map { it.id to it.text })

        // The pin's text comes from the JSON in the "content" element, not from a message body.
        sender.send(SignedInSdk.aliceJid, Message.Type.chat, StandardExtensionElement.builder("pin", "jabber:iq:configuration")
            .addAttribute("action", "create").addAttribute("id", "p2").build(),
            StandardExtensionElement.builder("content", "urn:xmpp:json:0").setText("""{"text": "the date"}""").build())
        // Waits until peer1's list holds both the fetched pin and the new one.
        val pins = SignedInSdk.await { infra.pinMgr.peerPins.single { it.peerId == "peer1" }.pins.takeIf { it.size == 2 } }
        // The new pin comes first.
        assertEquals(listOf("p2" to "the date", "p1" to "the address"), pins.map { it.id to it.text })
    }

    @Test
    fun aPinTakesTheMessageItPointsAt() {
        val infra = SignedInSdk.signIn()
        val sender = SignedInSdk.sender()
        val conversation = conversationWith(infra, sender.user.asBareJid().toString(), "peer2")
        server.rest.addItem("enduser/v1.0/users/${SignedInSdk.aliceId}/pins/users/peer2", buildJsonObject {
            // This pin has only a messageId and no text, so its message must be loaded.
            put("id", "p3"); put("messageId", "m3")
        })
        val pin = runBlocking { infra.pinMgr.getPinnedMessagesInConversation(conversation) }.value!!.single()

        // The stanza id "m3" is the pin's messageId.
        sender.sendStanza(StanzaBuilder.buildMessage("m3").to(JidCreate.from(SignedInSdk.aliceJid)).ofType(Message.Type.chat)
            .setBody("see you at ten").build())
        val message = SignedInSdk.await { pin.message }
        assertEquals("see you at ten", message.content)
        // Once the message has arrived, the pin reports it as loaded.
        assertEquals(true, pin.isMessageLoaded)
    }

    /** A conversation with [jid] that the server knows too (a refresh keeps it), held by the SDK. */
    private fun conversationWith(infra: Infrastructure, jid: String, peer: String): Conversation {
        server.rest.addItem("enduser/v1.0/users/${SignedInSdk.aliceId}/conversations", buildJsonObject {
            put("peerId", peer); put("jid_im", jid); put("type", "user")
        })
        // addConversation makes the SDK hold the conversation that the pin calls look up.
        return Conversation().apply { this.jid = jid; peerId = peer; type = ConversationType.USER }.also { infra.chatMgr.addConversation(it) }
    }
}
