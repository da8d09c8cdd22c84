/*
 * Defines the empty reject element in the jingle-message namespace, with a no-argument constructor
 * for reflective creation.
 */
package com.torvitec.infra.xmpp.packetextension.initiation

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

class RejectPacketExtension : AbstractPacketExtension(NAMESPACE, "reject") {
    companion object {
        const val NAMESPACE = "urn:xmpp:jingle-message:0"
    }
}
