/*
 * Registers a ReceiptManager.Callback on conferenceRecordMgr, then sends one recordingfile notice
 * with action delete and one with action update, both with status release_complete. Exactly one
 * callback must arrive, which shows the update is passed on and the delete is not.
 */
package app.receipts

import app.room2.SignedInSdk
import app.room2.SignedInSdk.send
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.StandardExtensionElement
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.atomic.AtomicInteger

/** Recording receipts: a released recording reaches the callbacks, a deleted one does not. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class ReceiptManagerTest {
    /**
     * Builds a recordingfile notice in which only the action and the id vary.
     */
    private fun receipt(action: String, id: String) = StandardExtensionElement.builder("recordingfile", "jabber:iq:configuration")
        .addAttribute("action", action).addAttribute("id", id)
        .addElement("roomid", "room1").addElement("roomname", "Weekly").addElement("status", "release_complete").build()

    @Test
    fun aReleasedRecordingReachesTheCallbacks() {
        val receipts = AtomicInteger()
        SignedInSdk.signIn().conferenceRecordMgr.callbacks.add(object : ReceiptManager.Callback {
            override fun onReceipt() { receipts.incrementAndGet() }
        })
        val sender = SignedInSdk.sender()
        sender.send(SignedInSdk.aliceJid, Message.Type.normal, receipt("delete", "f0"))
        sender.send(SignedInSdk.aliceJid, Message.Type.normal, receipt("update", "f1"))
        SignedInSdk.await { receipts.get().takeIf { it > 0 } }
        // After the first callback, the pause gives any further callback time to arrive before the
        // count is checked.
        Thread.sleep(500)
        assertEquals(1, receipts.get())
    }
}
