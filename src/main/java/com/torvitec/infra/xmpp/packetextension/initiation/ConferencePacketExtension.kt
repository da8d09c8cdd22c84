/*
 * Defines the empty conference element, whose namespace value matches
 * MediaPillarPacketExtension's, with a no-argument constructor.
 */
package com.torvitec.infra.xmpp.packetextension.initiation

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

class ConferencePacketExtension : AbstractPacketExtension(NAMESPACE, "conference") {
    companion object {
        const val NAMESPACE = "urn:xmpp:janus:1"
    }
}
