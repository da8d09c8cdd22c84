/*
 * Defines the namespaced accept element, with the no-argument constructor that
 * InitiationPacketExtensionProvider needs for reflective creation.
 */
package com.torvitec.infra.xmpp.packetextension.initiation

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

class AcceptPacketExtension : AbstractPacketExtension(NAMESPACE, "accept") {
    companion object {
        const val NAMESPACE = "urn:xmpp:jingle-message:0"
    }
}
