/*
 * Wraps a display name as the text of an unnamespaced displayname child element.
 */
package com.torvitec.infra.xmpp.packetextension.initiation

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

class DisplayNamePacketExtension(displayName: String) : AbstractPacketExtension(null, "displayname") {
    init {
        text = displayName
    }

    companion object
}
