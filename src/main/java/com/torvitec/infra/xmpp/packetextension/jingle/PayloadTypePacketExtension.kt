/*
 * Declares the payload-type element, passing only the element name and no namespace to its
 * AbstractPacketExtension base.
 */
package com.torvitec.infra.xmpp.packetextension.jingle

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

//  ----- PayloadTypePacketExtension -----<payload-type>
//
//  (XEP-0167 Jingle RTP Sessions)
//
class PayloadTypePacketExtension : AbstractPacketExtension(null, ELEMENT) {
    companion object {
        const val ELEMENT = "payload-type"
    }
}
