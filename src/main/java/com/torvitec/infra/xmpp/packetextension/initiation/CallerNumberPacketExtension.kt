/*
 * Wraps a caller number as the text of an unnamespaced callernumber child element.
 */
package com.torvitec.infra.xmpp.packetextension.initiation

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

class CallerNumberPacketExtension(callerNumber: String) : AbstractPacketExtension(null, "callernumber") {
    init {
        text = callerNumber
    }

    companion object
}
