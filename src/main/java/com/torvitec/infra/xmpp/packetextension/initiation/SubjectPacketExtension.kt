/*
 * Defines the subject element in its own jingle-subject namespace, with a no-argument constructor
 * for reflective creation.
 */
package com.torvitec.infra.xmpp.packetextension.initiation

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

class SubjectPacketExtension : AbstractPacketExtension(NAMESPACE, "subject") {
    companion object {
        const val NAMESPACE = "urn:xmpp:jingle-subject:0"
    }
}
