/*
 * Wraps a call id as the text of an unnamespaced callId child element.
 */
package com.torvitec.infra.xmpp.packetextension.initiation

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

class CallIdPacketExtension(callId: String) : AbstractPacketExtension(null, "callId") {
    init {
        text = callId
    }

    companion object
}
