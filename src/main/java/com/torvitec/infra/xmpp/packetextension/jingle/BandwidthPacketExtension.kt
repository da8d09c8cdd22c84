package com.torvitec.infra.xmpp.packetextension.jingle

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

//  ----- BandwidthPacketExtension -----<bandwidth>
//
//  (xep-0167 Jingle RTP Sessions)
//
class BandwidthPacketExtension : AbstractPacketExtension(null, ELEMENT) {

    /**
     * The null namespace means this element is looked up by name only; the provider registers it
     * under the rtp namespace.
     */
    companion object {

        // <bandwidth> ELEMENT
        internal const val ELEMENT = "bandwidth"
    }
}
