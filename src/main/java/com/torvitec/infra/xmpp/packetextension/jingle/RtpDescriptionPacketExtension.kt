/*
 * Declares the RTP description element and reads its media attribute through the base class.
 */
package com.torvitec.infra.xmpp.packetextension.jingle

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

//  ----- RtpDescriptionPacketExtension -----<description>
//
//  (XEP-0167 Jingle RTP Sessions)
//
class RtpDescriptionPacketExtension : AbstractPacketExtension(NAMESPACE, ELEMENT) {

    /**
     * Returns whatever the base getAttributeAsString yields for the "media" key; this class never
     * stores the value.
     */
    fun getMedia(): String? = getAttributeAsString("media")

    companion object {
        const val NAMESPACE = "urn:xmpp:jingle:apps:rtp:1"
        const val ELEMENT = "description"
    }
}
