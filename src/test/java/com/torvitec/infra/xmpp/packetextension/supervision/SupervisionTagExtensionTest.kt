/*
 * Parses messages whose tag element may wrap a supervision element, with the providers for both
 * elements registered for the whole class. The checks cover the supervision's state, sequence
 * number and calls. The message body after the tag must still be read, and an empty tag must give
 * a null supervision.
 */
package com.torvitec.infra.xmpp.packetextension.supervision

import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.provider.ProviderManager
import org.jivesoftware.smack.util.PacketParserUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test

/** The supervision state a Jingle message carries in a "tag" element (read by the call manager's Jingle message task). */
class SupervisionTagExtensionTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun registerProviders() {
            // as CallGroupMgr.onUpdate registers them
            ProviderManager.addExtensionProvider(SupervisionTagExtension.ELEMENT, SupervisionTagExtension.NAMESPACE, SupervisionTagExtension.Provider())
            ProviderManager.addExtensionProvider(SupervisionExtension.ELEMENT, SupervisionExtension.NAMESPACE, SupervisionExtension.Provider())
        }

        /**
         * The tag markup goes before the body, so reading the body shows that the tag's parsing
         * stops at the tag's end.
         */
        private fun message(tag: String) = PacketParserUtils.parseStanza<Message>(
            "<message xmlns='jabber:client' from='pbx@example.com' id='j1'>$tag<body>x</body></message>"
        )
    }

    @Test
    fun theTagHoldsTheSupervisionAndItsCallsOrNothing() {
        val tagged = message(
            "<tag xmlns='urn:xmpp:supervision:0'><supervision xmlns='urn:xmpp:client:supervision:1' state='active' seqNum='4'>" +
                "<call id='c1' state='ringing' media='audio'/></supervision></tag>"
        )
        val supervision = tagged.getExtensionElement("tag", "urn:xmpp:supervision:0") as SupervisionTagExtension
        assertEquals("active", supervision.supervision!!.state)
        // seqNum keeps the attribute's text, "4", rather than a number.
        assertEquals("4", supervision.supervision!!.seqNum)
        // Each call element inside the supervision becomes one entry of calls, here only c1.
        assertEquals(listOf("c1"), supervision.supervision!!.calls.map { it.id })
        // the message's own elements after the tag are still read
        assertEquals("x", tagged.body)

        val empty = message("<tag xmlns='urn:xmpp:supervision:0'/>").getExtensionElement("tag", "urn:xmpp:supervision:0") as SupervisionTagExtension
        // A tag with no child leaves supervision null instead of failing.
        assertNull(empty.supervision)
    }
}
