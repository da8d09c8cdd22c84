/*
 * Signs in, adds a listener to pollMgr that counts list changes, and sends a pollDelete
 * notification element together with a poll-info element for poll-1 in room-1. The test passes
 * once at least one change is counted, so it checks only that the event reaches the listeners, not
 * what changed.
 */
package app.poll

import app.room2.SignedInSdk
import app.room2.SignedInSdk.await
import app.room2.SignedInSdk.send
import java.util.concurrent.atomic.AtomicInteger
import list.ListChangeListener
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.StandardExtensionElement
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A poll event of a room reaching the poll manager. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class PollManagerTest {
    @Test
    fun aDeletedPollTellsThePollListeners() {
        val pollMgr = SignedInSdk.signIn().pollMgr
        val changes = AtomicInteger()
        // The listener ignores its arguments and only counts calls.
        pollMgr.listeners.add(ListChangeListener { changes.incrementAndGet() })
        SignedInSdk.sender().send(SignedInSdk.aliceJid, Message.Type.normal,
            StandardExtensionElement.builder("event", "jabber:iq:notification").addAttribute("name", "pollDelete").build(),
            StandardExtensionElement.builder("poll-info", "urn:xmpp:polling:0").addAttribute("id", "poll-1")
                .addElement("room-id", "room-1").build())
        await { changes.get().takeIf { it > 0 } }
    }
}
