/*
 * Parses two call log stanzas from raw XML and checks the fields that the typed deletion extension
 * and query answer expose. Both providers are registered once for the class, because parseStanza
 * looks each element up by its name and namespace. Without that registration the message and IQ
 * would not carry these classes.
 */
package com.torvitec.infra.xmpp.packetextension.calllog

import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.provider.ProviderManager
import org.jivesoftware.smack.util.PacketParserUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test

/** The call log deletions and the missed-call count answer the call log manager reads. */
class CallLogNotificationsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun registerProviders() {
            // as CallLogMgr.onUpdate registers them
            ProviderManager.addExtensionProvider("deleted_call_log", "jabber:iq:notification:telephony:call_log", DeletedCallLogExtension.Provider())
            ProviderManager.addIQProvider("query", "jabber:iq:telephony:call_log", CallLogIQResult.Provider())
        }
    }

    @Test
    fun deletionNamesThePeerOrTheCall() {
        val message = PacketParserUtils.parseStanza<Message>(
            "<message xmlns='jabber:client' from='user@example.com' id='m1'>" +
                "<deleted_call_log xmlns='jabber:iq:notification:telephony:call_log' peer='bob@example.com'/></message>"
        )
        val deleted = message.getExtension(DeletedCallLogExtension::class.java)
        assertEquals("bob@example.com", deleted.contactJid)
        // The deletion names only a peer attribute, so callId stays null.
        assertNull(deleted.callId)
    }

    @Test
    fun missedCallCountIsReadFromTheQueryAnswer() {
        val result = PacketParserUtils.parseStanza<CallLogIQResult>(
            "<iq xmlns='jabber:client' type='result' id='q1' from='user@example.com'>" +
                "<query xmlns='jabber:iq:telephony:call_log'><set xmlns='http://jabber.org/protocol/rsm'><count>7</count></set></query></iq>"
        )
        // The count comes from the count element inside the nested set element in the query, and
        // it is kept as the text "7" rather than a number.
        assertEquals("7", result.count)
    }
}
