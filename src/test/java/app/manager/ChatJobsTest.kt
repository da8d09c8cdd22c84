/*
 * Runs chat round trips between the signed-in app and a bot added to the shared server fixture.
 * Outgoing tests wait on bot.next. Incoming tests send stanzas from the bot and wait on
 * conversation listeners through a queue or a latch. The last test checks that
 * refreshConversations keeps a conversation that already has its server id. The server, bot and
 * alice's JID are set once per class and shared by all tests.
 */
package app.manager

import app.observable.DataChangedListener
import app.room2.SignedInSdk
import infrastructure.ConversationListener
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.StanzaBuilder
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.util.XmppDateTime
import org.robolectric.RobolectricTestRunner
import stubs.server.Bot
import stubs.server.ServerFixture

/** Chat with a bot through the stand-in server, signed in as the app's user. */
@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    companion object {
        /**
         * Set once by startServer and shared by every test in the class.
         */
        private lateinit var server: ServerFixture
        private lateinit var bot: Bot
        private lateinit var appJid: String

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = SignedInSdk.server
            bot = server.addBot("bot")
            // Alice's bare JID on the XMPP domain. This is the sender the bot sees and the address
            // the bot writes to.
            appJid = "alice@${server.prosody.domain}"
        }
    }

    @Test
    fun aMessageTheAppSendsReachesTheBot() {
        val chat = SignedInSdk.signIn().chatMgr

        chat.sendMessage(chat.createConversation(bot.jid), "#REGISTER 2.6.00")

        // Waits up to 20,000 ms for the bot to get #REGISTER; null means it never came.
        val received = bot.next("#REGISTER", 20_000)
        assertNotNull(received)
        assertEquals(appJid, received!!.from)
    }

    @Test
    fun aBotsMessageReachesTheAppWithItsTextSenderAndServerTime() {
        val chat = SignedInSdk.signIn().chatMgr
        // Hands the message from the listener's thread to the test thread; poll blocks for up to
        // 20 seconds.
        val changed = LinkedBlockingQueue<Message2>()
        chat.listeners.add(object : ConversationListener {
            override fun onConversationChanged(conversation: Conversation, message: Message2) {
                changed.add(message)
            }
        })
        // The time the server gave the message, as the bot stand-in writes it.
        val serverTime = "2024-01-02T03:04:05.000Z"

        // The timestamp element in the receipts namespace carries the server's time for the
        // message.
        bot.sendStanza(
            StanzaBuilder.buildMessage().to(JidCreate.from(appJid)).ofType(Message.Type.chat).setBody("#HELP")
                .addExtension(Bot.element("<timestamp xmlns='urn:xmpp:receipts' value='$serverTime'/>")).build()
        )

        val message = changed.poll(20, TimeUnit.SECONDS)
        assertNotNull(message)
        assertEquals("#HELP", message!!.content)
        assertEquals(bot.jid, message.jid)
        // The message time must be the timestamp's value, not the time it arrived.
        assertEquals(XmppDateTime.parseDate(serverTime), message.time)
    }

    @Test
    fun theBotsReceiptMarksTheMessageClientReceivedAndTellsTheConversationsListeners() {
        val chat = SignedInSdk.signIn().chatMgr
        val conversation = chat.createConversation(bot.jid)
        // Released once, when the sent message is first seen as client-received.
        val acknowledged = CountDownLatch(1)
        conversation.messages.listeners.add(object : DataChangedListener {
            override fun onDataChanged() {
                // Scans the whole snapshot on every change, because the callback does not say
                // which message changed.
                if (conversation.messages.snapshot().any { it.content == "#STATE" && it.deliveryState == Message2.DeliveryState.SENT_CLIENT_RECEIVED }) {
                    acknowledged.countDown()
                }
            }
        })

        chat.sendMessage(conversation, "#STATE")

        // A false result after 20 seconds fails the test.
        assertTrue(acknowledged.await(20, TimeUnit.SECONDS))
    }

    @Test
    fun aConversationThatHasItsServerIdStaysAfterARefresh() {
        val infra = SignedInSdk.signIn()
        // Waits until the contact cache knows the bot before the conversation is created.
        SignedInSdk.await { infra.contactCacheMgr.getContactFromJid(bot.jid) }
        val conversation = infra.chatMgr.createConversation(bot.jid)
        // A non-empty id shows the conversation has its server id.
        SignedInSdk.await { conversation.id.takeIf { it.isNotEmpty() } }
        runBlocking { infra.chatMgr.refreshConversations() }
        // Same instance after the refresh, so the refresh kept the conversation rather than
        // replacing it.
        assertSame(conversation, infra.chatMgr.createConversation(bot.jid))
    }
}
