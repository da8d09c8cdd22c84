/*
 * Checks how callLogMgr handles call log notifications sent to alice as chat messages. Two updates
 * with the same id must leave one entry holding the later state. After the main looper is advanced
 * past the publishing delay, a deletion naming the peer must empty the list.
 */
package app.manager

import app.room2.SignedInSdk
import app.room2.SignedInSdk.send
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.StandardExtensionElement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper
import java.time.Duration

/** The call log notifications: an updated entry is kept once, a deletion naming the peer removes its entries. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class CallLogMgrTest {
    companion object {
        /**
         * The namespace of both the updated_call_log and deleted_call_log wrappers.
         */
        private const val NS = "jabber:iq:notification:telephony:call_log"
    }

    /**
     * Wraps a webrtc call_log in an updated_call_log with the given id. The call id is derived
     * from that id, so id 1 gives call-1. The entry carries an unread ack.
     */
    private fun missedCall(id: String, caller: String, callee: String, state: String) =
        StandardExtensionElement.builder("updated_call_log", NS).addAttribute("id", id)
            .addElement(StandardExtensionElement.builder("call_log", "jabber:iq:telephony:call_log").addAttribute("type", "webrtc")
                .addElement("call_id", "call-$id").addElement("caller", caller).addElement("callee", callee)
                .addElement("state", state).addElement("date", "2024-01-02T03:04:05.000Z")
                .addElement(StandardExtensionElement.builder("ack", "jabber:iq:telephony:call_log").addAttribute("read", "false").build())
                .build())
            .build()

    @Test
    fun updatedEntriesAreKeptOnceAndADeletionRemovesThePeersEntries() {
        val callLogMgr = SignedInSdk.signIn().callLogMgr
        val sender = SignedInSdk.sender()
        val alice = SignedInSdk.aliceJid
        val bob = sender.user.asBareJid().toString()

        // Same id sent twice, first missed then answered.
        sender.send(alice, Message.Type.chat, missedCall("1", bob, alice, "missed"))
        sender.send(alice, Message.Type.chat, missedCall("1", bob, alice, "answered"))
        // Only one entry, and it holds answered, so the second notification replaced the first
        // rather than adding to it.
        val log = SignedInSdk.await { callLogMgr.callLogs.singleOrNull()?.takeIf { it.state == "answered" } }
        assertEquals("call-1", log.callId)
        // Bob is the caller, so the entry does not belong to the current user.
        assertFalse(log.isCurrentUser)
        // the entries are published 500 ms after the last notification
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // The deletion names only the peer, bob.
        sender.send(alice, Message.Type.chat, StandardExtensionElement.builder("deleted_call_log", NS).addAttribute("peer", bob).build())
        SignedInSdk.await { callLogMgr.callLogs.takeIf { it.isEmpty() } }
    }
}
