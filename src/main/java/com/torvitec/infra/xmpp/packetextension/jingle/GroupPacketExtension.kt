package com.torvitec.infra.xmpp.packetextension.jingle

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

//  ----- GroupPacketExtension -----<group>
//
//  (xep-0338 Jingle Grouping Framework)
//
class GroupPacketExtension: AbstractPacketExtension(NAMESPACE, ELEMENT) {

    /**
     * The provider registers this namespace and also matches the element name directly inside
     * jingle.
     */
    companion object {

        // <group> NAMESPACE
        const val NAMESPACE = "urn:xmpp:jingle:apps:grouping:0"

        // <group> ELEMENT
        internal const val ELEMENT = "group"
    }
}
