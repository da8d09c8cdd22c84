/*
 * Declares the rtp-hdrext element under its own header-extension namespace; both strings are
 * handed to the AbstractPacketExtension base.
 */
package com.torvitec.infra.xmpp.packetextension.jingle

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

//  ----- RTPHdrExtPacketExtension -----<rtp-hdrext>
//
//  (XEP-0294 Jingle RTP Header Extensions Negotiation)
//
class RTPHdrExtPacketExtension : AbstractPacketExtension(NAMESPACE, ELEMENT) {
    companion object {
        const val NAMESPACE = "urn:xmpp:jingle:apps:rtp:rtp-hdrext:0"
        const val ELEMENT = "rtp-hdrext"
    }
}
