/*
 * Checks the Jingle IQ path in both directions. A session-initiate stanza is parsed by
 * JingleIQProvider, and JingleUtils.createSessionDescription turns it into SDP for WebRTC. A local
 * SDP answer is turned into Jingle content by JingleUtils.addContents, serialised, parsed again
 * and converted back to SDP. The provider is registered once for the class because parseStanza
 * resolves the jingle element by name and namespace. Expected SDP lines are checked one at a time,
 * so line order and extra lines do not matter.
 */
package com.torvitec.infra.xmpp.packetextension.jingle

import org.jivesoftware.smack.provider.ProviderManager
import org.jivesoftware.smack.util.PacketParserUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.webrtc.SessionDescription

/** Jingle IQs as the peers send them, read and written back (XEP-0166/0167/0176/0320/0338). */
class JingleIQTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun registerProvider() {
            ProviderManager.addIQProvider(JingleIQ.ELEMENT, JingleIQ.NAMESPACE, JingleIQProvider())
        }

        /**
         * The offer holds one bundled audio content: an opus payload with a parameter and an
         * rtcp-fb child, rtcp-mux, an x-unknown element and an ICE transport with a DTLS
         * fingerprint and one host candidate. The test only passes if parsing steps over
         * x-unknown.
         */
        private const val INITIATE = """<iq xmlns='jabber:client' type='set' id='j1' from='bot@example.com/r' to='alice@example.com/a'>
            <jingle xmlns='urn:xmpp:jingle:1' action='session-initiate' initiator='bot@example.com/r' sid='s1'>
              <group xmlns='urn:xmpp:jingle:apps:grouping:0' semantics='BUNDLE'><content name='0'/></group>
              <content creator='initiator' name='0' senders='both'>
                <description xmlns='urn:xmpp:jingle:apps:rtp:1' media='audio'>
                  <payload-type id='111' name='opus' clockrate='48000' channels='2'>
                    <parameter name='useinbandfec' value='1'/>
                    <rtcp-fb xmlns='urn:xmpp:jingle:apps:rtp:rtcp-fb:0' type='transport-cc'/>
                  </payload-type>
                  <rtcp-mux/>
                  <x-unknown/>
                </description>
                <transport xmlns='urn:xmpp:jingle:transports:ice-udp:1' ufrag='uf1' pwd='pw1'>
                  <fingerprint xmlns='urn:xmpp:jingle:apps:dtls:0' hash='sha-256' setup='actpass'>AA:BB</fingerprint>
                  <candidate foundation='1' component='1' protocol='udp' priority='2122260223' ip='192.0.2.1' port='50000' type='host' generation='0' id='c1' network='1'/>
                </transport>
              </content>
            </jingle>
            </iq>"""
    }

    @Test
    fun aSessionInitiateBecomesTheRemoteOffer() {
        val iq = PacketParserUtils.parseStanza<JingleIQ>(INITIATE)
        assertEquals(JingleAction.SESSION_INITIATE, iq.action)
        assertEquals("s1", iq.sid)
        // The candidate's attributes stay readable as strings on the parsed transport.
        val transport = iq.contents.single().getFirstChildOfType(IceUdpTransportPacketExtension::class.java)!!
        assertEquals("192.0.2.1", transport.candidates.single().getAttributeAsString("ip"))

        // Worked through the offer, payload id 111 becomes the m-line format list, the parameter
        // becomes an fmtp line and the transport's ufrag "uf1" is appended to the candidate line.
        val sdp = JingleUtils.createSessionDescription(iq, SessionDescription.Type.OFFER.toString(), false).description
        for (line in listOf("a=group:BUNDLE 0", "m=audio 9 UDP/TLS/RTP/SAVPF 111", "a=ice-ufrag:uf1", "a=ice-pwd:pw1",
            "a=fingerprint:sha-256 AA:BB", "a=setup:actpass", "a=mid:0", "a=sendrecv", "a=rtcp-mux",
            "a=rtpmap:111 opus/48000/2", "a=fmtp:111 useinbandfec=1", "a=rtcp-fb:111 transport-cc",
            "a=candidate:1 1 udp 2122260223 192.0.2.1 50000 typ host generation 0 ufrag uf1")) {
            // Each expected line must match a whole SDP line; on failure the message prints the
            // full SDP.
            assertTrue("$line in\n$sdp", sdp.lines().contains(line))
        }
        // the initiator sending only is a send-only offer for the responder
        iq.contents.single().setAttribute("initiator", "senders")
        // Changing the attribute on the parsed content alters the next conversion, so the same IQ
        // now yields a=sendonly where it first yielded a=sendrecv.
        assertTrue(JingleUtils.createSessionDescription(iq, "OFFER", false).description.contains("a=sendonly"))
    }

    @Test
    fun aLocalAnswerIsWrittenAsJingleAndReadBack() {
        // The lines are joined with CRLF, and the trailing empty entry makes the SDP end in a line
        // break; the answer is recvonly and carries an ssrc line.
        val answer = SessionDescription(SessionDescription.Type.ANSWER, listOf(
            "v=0", "o=- 1 2 IN IP4 127.0.0.1", "s=-", "t=0 0", "a=group:BUNDLE 0",
            "m=audio 9 UDP/TLS/RTP/SAVPF 111", "c=IN IP4 0.0.0.0", "a=ice-ufrag:uf2", "a=ice-pwd:pw2",
            "a=fingerprint:sha-256 CC:DD", "a=setup:active", "a=mid:0", "a=recvonly", "a=rtcp-mux",
            "a=rtpmap:111 opus/48000/2", "a=ssrc:42 cname:x", "").joinToString("\r\n"))
        val iq = JingleIQ()
        iq.action = JingleAction.SESSION_ACCEPT
        iq.sid = "s1"
        // Builds the IQ's content from the SDP's m-line and attributes, with the initiator as
        // creator.
        JingleUtils.addContents(iq, answer, ContentPacketExtension.CreatorEnum.initiator, false)

        // The child XML is wrapped in a minimal iq stanza so it can be parsed back as a peer would
        // receive it.
        val xml = "<iq xmlns='jabber:client' type='set' id='j2'>" + iq.getChildElementXML() + "</iq>"
        val read = PacketParserUtils.parseStanza<JingleIQ>(xml)
        assertEquals(JingleAction.SESSION_ACCEPT, read.action)
        val content = read.contents.single()
        assertEquals("0", content.getName())
        // receive-only on the responder's side: the initiator sends
        assertEquals(ContentPacketExtension.SendersEnum.initiator, content.getSenders())
        // The ssrc line and the DTLS setup survive the round trip through Jingle and back.
        val sdp = JingleUtils.createSessionDescription(read, "ANSWER", true).description
        for (line in listOf("a=group:BUNDLE 0", "a=ice-ufrag:uf2", "a=fingerprint:sha-256 CC:DD", "a=setup:active",
            "a=rtpmap:111 opus/48000/2", "a=recvonly", "a=ssrc:42 cname:x")) {
            assertTrue("$line in\n$sdp", sdp.lines().contains(line))
        }
    }

    @Test
    fun aSessionTerminateCarriesItsReason() {
        val iq = PacketParserUtils.parseStanza<JingleIQ>("""<iq xmlns='jabber:client' type='set' id='j3'>
            <jingle xmlns='urn:xmpp:jingle:1' action='session-terminate' sid='s1'><reason><expired/><text>late</text></reason></jingle></iq>""")
        assertEquals(JingleAction.SESSION_TERMINATE, iq.action)
        // The empty expired element inside reason selects Reason.EXPIRED, and the text child is
        // kept apart from it.
        assertEquals(Reason.EXPIRED, iq.reason!!.reason)
        assertEquals("late", iq.reason!!.text)
        // Serialising writes the reason back in the same shape, with the condition first and then
        // the text.
        assertTrue(iq.toXML().toString().contains("<reason><expired/><text>late</text></reason>"))
    }
}
