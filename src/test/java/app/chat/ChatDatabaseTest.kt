/*
 * Each test opens a fresh DatabaseMgr on the Robolectric application and shuts it down afterwards.
 * The tests cover a message round trip and its deletion, a conversation round trip and its
 * deletion, and the renumbering of telephony key positions after a key is removed.
 */
package app.chat

import app.manager.Conversation
import app.manager.Message2
import app.telephony2.GalnoLioEntity
import app.telephony3.model.KeyKind
import app.telephony3.model.KeyType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import model.ConversationType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The local database on Robolectric's SQLite: its schema, its DAO statements and its row mappings. */
@RunWith(RobolectricTestRunner::class)
class ChatDatabaseTest {
    private lateinit var manager: DatabaseMgr

    @Before
    fun open() {
        // A new manager is created for every test, and close runs after each test even when it
        // fails.
        manager = DatabaseMgr(RuntimeEnvironment.getApplication())
    }

    @After
    fun close() = manager.shutdown()

    @Test
    fun aMessageComesBackFromItsChatRowAndGoesWithIt() = runBlocking {
        val dao = manager.database.coreDao()
        // Message2 takes the chat jid, the text and a false flag. The id, timestamp and delivery
        // state are set afterwards so that the round trip covers them too.
        val message = Message2("bot@example.org", "#HELP", false).apply {
            messageId = "m1"
            timestamp = 1_700_000_000_000
            deliveryState = Message2.DeliveryState.SENT_CLIENT_RECEIVED
        }
        dao.insertDataChunk(ChatDataSource.from(message, "bot@example.org"))

        // single() also fails the test unless exactly one row comes back for that jid.
        val back = dao.updateRoomName("bot@example.org").single().toMessage()
        assertEquals("#HELP", back.content)
        assertEquals(1_700_000_000_000, back.timestamp)
        assertEquals(Message2.DeliveryState.SENT_CLIENT_RECEIVED, back.deliveryState)

        // Deletion is by message id, after which the jid returns no rows.
        dao.deleteRoomById("m1")
        assertTrue(dao.updateRoomName("bot@example.org").isEmpty())
    }

    @Test
    fun aConversationIsStoredAndFoundByItsJidWithItsLastMessage() = runBlocking {
        val dao = manager.database.coreDao()
        val conversation = Conversation().apply {
            id = "c1"
            jid = "bot@example.org"
            type = ConversationType.BOT
            lastMessage = Message2("bot@example.org", "hello", false).apply { timestamp = 42 }
        }
        dao.insertContact(ConversationDataSource.from(conversation))

        // updateContainer returns null when no conversation has the jid. Here it must find the
        // stored one, with its last message mapped back.
        val back = dao.updateContainer("bot@example.org")!!.toConversation()
        assertEquals("c1", back.id)
        assertEquals(ConversationType.BOT, back.type)
        assertEquals("hello", back.lastMessage?.content)
        assertEquals(42L, back.lastMessage?.timestamp)
        // The list has one element, since exactly one conversation was stored.
        assertEquals(1, dao.deleteAllRooms().size)

        // Removal goes through the package-level deleteConversation helper, after which the jid
        // finds nothing.
        deleteConversation(manager, "bot@example.org")
        assertNull(dao.updateContainer("bot@example.org"))
    }

    @Test
    fun deletingATelephonyKeyClosesTheGapInThePositions() = runBlocking {
        // Builds three keys, k0, k1 and k2, at positions 0, 1 and 2, each a personal speed-dial
        // key with number 100, 101 and 102.
        val keys = (0..2).map { GalnoLioEntity("k$it", "key $it", it, KeyType.PERSONAL, false, KeyKind.SPEED_DIAL, null, "10$it", true) }
        manager.syncMessages(ArrayList(keys))

        // Removes k1, the key at position 1.
        manager.loadHistory(keys[1])

        val left = manager.getContactsFlow().first()
        // k2 moves from position 2 to 1, so the positions stay contiguous: k0 at 0 and k2 at 1.
        assertEquals(listOf("k0" to 0, "k2" to 1), left.map { it.keyId to it.position })
    }
}
