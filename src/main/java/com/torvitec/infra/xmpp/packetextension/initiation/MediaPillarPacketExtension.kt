/*
 * Defines the empty mediapillar element, whose namespace value matches
 * ConferencePacketExtension's, with a no-argument constructor.
 */
package com.torvitec.infra.xmpp.packetextension.initiation

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

class MediaPillarPacketExtension : AbstractPacketExtension(NAMESPACE, "mediapillar") {
    companion object {
        const val NAMESPACE = "urn:xmpp:janus:1"
    }
}
