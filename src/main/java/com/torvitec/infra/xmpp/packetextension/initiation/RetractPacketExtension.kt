/*
 * Defines the empty retract element in the jingle-message namespace, with a no-argument
 * constructor for reflective creation.
 */
package com.torvitec.infra.xmpp.packetextension.initiation

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

class RetractPacketExtension : AbstractPacketExtension(NAMESPACE, "retract") {
    companion object {
        const val NAMESPACE = "urn:xmpp:jingle-message:0"
    }
}
