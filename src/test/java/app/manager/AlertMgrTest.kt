/*
 * Checks that a CAP alert sent to alice as a headline reaches the listeners registered in
 * alertMgr.alerts. The test adds a group that counts onAlertReceived calls and waits for the count
 * to be exactly 1.
 */
package app.manager

import app.room2.SignedInSdk
import app.room2.SignedInSdk.send
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import java.util.concurrent.atomic.AtomicInteger
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.StandardExtensionElement
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** An alert (a headline message) reaches the alert groups. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class AlertMgrTest {
    @Test
    fun anAlertReachesTheGroups() {
        // Atomic because the count is changed where the alert is delivered and read by the test's
        // wait.
        val received = AtomicInteger()
        SignedInSdk.signIn().alertMgr.alerts.add(object : AlertGroup {
            override fun onAlertReceived() {
                received.incrementAndGet()
            }
        })
        // The alert carries an identifier, an event and a description.
        SignedInSdk.sender().send(SignedInSdk.aliceJid, Message.Type.headline, StandardExtensionElement.builder("alert", "http://www.incident.com/cap/1.0")
            .addElement("identifier", "a1").addElement("event", "fire").addElement("description", "Leave the building").build())
        // A count past 1 never matches, so the wait runs on until it gives up.
        SignedInSdk.await { received.get().takeIf { it == 1 } }
    }
}
