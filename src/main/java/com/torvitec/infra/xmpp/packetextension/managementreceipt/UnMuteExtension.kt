/*
 * Records the peer_id attribute. Every parseChild call overwrites peerId whatever the element
 * name, so the last call wins.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import org.jivesoftware.smack.xml.XmlPullParser

class UnMuteExtension() : ManagementExtension() {
	override fun getElementName(): String {
		return ELEMENT
	}

	var peerId: String? = ""

	override fun parseChild(parser: XmlPullParser, name: String) {
		peerId = parser.getAttributeValue("", "peer_id")
	}

	companion object {

		const val ELEMENT = "unmute"
	}
}
