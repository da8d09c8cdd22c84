/*
 * Records the peer_id attribute from any element that carries one. It keeps the previous value,
 * initially empty, when the attribute is absent.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import org.jivesoftware.smack.xml.XmlPullParser

class MuteExtension : ManagementExtension() {
    var peerId : String = ""

    override fun getElementName(): String {
        return MuteExtension.ELEMENT
    }

    override fun parseChild(parser: XmlPullParser, elementName: String) {
        parser.getAttributeValue("", "peer_id")?.let { peerId = it }
    }

    companion object {
        const val ELEMENT = "mute"
    }
}
