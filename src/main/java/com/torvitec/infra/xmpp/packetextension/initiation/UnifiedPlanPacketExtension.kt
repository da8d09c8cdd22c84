/*
 * Defines the empty unifiedplan element in the jsep namespace, with a no-argument constructor for
 * reflective creation.
 */
package com.torvitec.infra.xmpp.packetextension.initiation

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

class UnifiedPlanPacketExtension : AbstractPacketExtension(NAMESPACE, "unifiedplan") {
    companion object {
        const val NAMESPACE = "urn:xmpp:jingle:apps:jsep:1"
    }
}
