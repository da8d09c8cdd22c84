/*
 * Tests ChatManager directly, without signing in. setUp builds it from a DatabaseMgr, a
 * ContactCacheMgr, a UserMgr and a WebinarMgr over Robolectric's application, and registers the
 * receipt providers so parsed stanzas carry receipt extensions. It then adds one conversation with
 * the bot's JID. Each test feeds stanzas parsed from XML into processMessage, or calls
 * sendMessage, and watches message states, conversation listeners and a count of data-changed
 * callbacks. ProviderManager is static Smack state, so the registrations made here stay in place
 * across tests.
 */
package app.manager

import app.chat.DatabaseMgr
import app.observable.DataChangedListener
import app.user.UserMgr
import app.webinar.WebinarMgr
import com.torvitec.infra.xmpp.packetextension.deliveryreceipt.RainbowDeliveryReceipt
import com.torvitec.infra.xmpp.packetextension.deliveryreceipt.TimestampReceiptExtension
import contact.ContactCacheMgr
import contacts.search.ContactSearcher
import infrastructure.ConversationListener
import infrastructure.ServiceContainer
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.provider.ProviderManager
import org.jivesoftware.smack.util.PacketParserUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.jxmpp.util.XmppDateTime
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the chat jobs rest on: receipts, server timestamps, incoming messages, sending offline. */
@RunWith(RobolectricTestRunner::class)
class ChatManagerReceiptTest {
    private lateinit var chat: ChatManager
    /**
     * JUnit creates a new instance for each test, so every test starts with this conversation
     * empty and the counter at zero.
     */
    private val conversation = Conversation().apply { jid = BOT }
    /**
     * Counts onDataChanged calls on the conversation's message list.
     */
    private var dataChanges = 0

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        val services = ServiceContainer(context)
        val store = DatabaseMgr(context)
        val contacts = ContactCacheMgr(context, ContactSearcher(context), store)
        chat = ChatManager(contacts, UserMgr(context, store, services), WebinarMgr(contacts), store, services.configStore)
        // The providers that ChatManager.onUpdate registers for the receipts.
        ProviderManager.addExtensionProvider("received", "urn:xmpp:receipts", RainbowDeliveryReceipt.Provider())
        // Registered before any stanza is parsed; otherwise these elements would not come out as
        // the receipt types that processMessage handles.
        ProviderManager.addExtensionProvider("timestamp", "urn:xmpp:receipts", TimestampReceiptExtension.Provider())
        chat.conversations.add(conversation)
        conversation.messages.listeners.add(object : DataChangedListener {
            override fun onDataChanged() {
                dataChanges++
            }
        })
    }

    /**
     * Builds a receipt from the bot's full JID for the given message id. event is received or
     * read, and entity is server or client. A timestamp element is added only when stamp is given.
     */
    private fun receipt(id: String, event: String, entity: String, stamp: String? = null): Message =
        PacketParserUtils.parseStanza(
            "<message xmlns='jabber:client' from='$BOT/res' to='app@example.org' type='chat'>" +
                "<received xmlns='urn:xmpp:receipts' id='$id' event='$event' entity='$entity' type='im'/>" +
                (stamp?.let { "<timestamp xmlns='urn:xmpp:receipts' value='$it'/>" } ?: "") + "</message>"
        )

    /**
     * A message the app sent, in SENT state with the given id. It is added straight to the
     * conversation so that receipts can find it.
     */
    private fun sent(id: String) = Message2("app@example.org", "#REGISTER 2.6.00", true).also {
        it.messageId = id
        it.deliveryState = Message2.DeliveryState.SENT
        conversation.messages.add(it)
    }

    @Test
    fun thePeersReceiptMarksTheMessageClientReceivedWithTheServersTimeAndTellsTheListeners() {
        val message = sent("m1")
        val before = dataChanges

        // Every processMessage call here passes null, null and true as its last three arguments.
        chat.processMessage(receipt("m1", "received", "client", "2024-01-02T03:04:05.000Z"), null, null, true)

        assertEquals(Message2.DeliveryState.SENT_CLIENT_RECEIVED, message.deliveryState)
        assertEquals(XmppDateTime.parseDate("2024-01-02T03:04:05.000Z"), message.time)
        // Exactly one data change, so the state change and the new time are reported together.
        assertEquals(before + 1, dataChanges)
    }

    @Test
    fun receiptsMoveTheStateForwardOnly() {
        val message = sent("m2")
        // Server received, then client read, then client received. The last one ranks below read,
        // so the state stays SENT_CLIENT_READ.
        chat.processMessage(receipt("m2", "received", "server"), null, null, true)
        assertEquals(Message2.DeliveryState.SENT_SERVER_RECEIVED, message.deliveryState)
        chat.processMessage(receipt("m2", "read", "client"), null, null, true)
        assertEquals(Message2.DeliveryState.SENT_CLIENT_READ, message.deliveryState)
        chat.processMessage(receipt("m2", "received", "client"), null, null, true)
        assertEquals(Message2.DeliveryState.SENT_CLIENT_READ, message.deliveryState)
    }

    @Test
    fun aBotsMessageReachesTheListenersOnceWithItsSenderTextAndServerTime() {
        val received = mutableListOf<Message2>()
        chat.listeners.add(object : ConversationListener {
            override fun onConversationChanged(conversation: Conversation, message: Message2) {
                assertSame(this@ChatManagerReceiptTest.conversation, conversation)
                received.add(message)
            }
        })
        // The same stanza with id b1 is processed twice, yet listeners may hear of it only once.
        val stanza = "<message xmlns='jabber:client' from='$BOT/res' to='app@example.org' type='chat' id='b1'>" +
            "<body>#HELP</body><timestamp xmlns='urn:xmpp:receipts' value='2024-01-02T03:04:05.000Z'/></message>"

        chat.processMessage(PacketParserUtils.parseStanza(stanza), null, null, true)
        chat.processMessage(PacketParserUtils.parseStanza(stanza), null, null, true)

        assertEquals(1, received.size)
        assertEquals(BOT, received[0].jid)
        assertEquals("#HELP", received[0].content)
        // The message date is the server's timestamp.
        assertEquals(XmppDateTime.parseDate("2024-01-02T03:04:05.000Z"), received[0].date)
    }

    @Test
    fun aMessageThatCannotLeaveWaitsToBeSentAgainAndIsStillReported() {
        val added = mutableListOf<Message2>()
        // Stays at -1 until onConversationAdded runs.
        var changesWhenReported = -1
        chat.listeners.add(object : ConversationListener {
            override fun onConversationAdded(conversation: Conversation, message: Message2) {
                added.add(message)
                changesWhenReported = dataChanges
            }
        })

        // Nothing in setUp connects ChatManager to a server, so this message cannot go out.
        chat.sendMessage(conversation, "#STATE")

        // The message waits as TO_RESENT and is the last message in the conversation.
        assertEquals(Message2.DeliveryState.TO_RESENT, added.single().deliveryState)
        assertSame(added.single(), conversation.messages.snapshot().last())
        // reported before its state changes after the send, as a receipt that comes back at once would change it
        assertTrue("reported after the message's changes", dataChanges > changesWhenReported)
    }

    private companion object {
        /**
         * Used both as the conversation's JID and as the sender of every stanza built here.
         */
        const val BOT = "bot@example.org"
    }
}
