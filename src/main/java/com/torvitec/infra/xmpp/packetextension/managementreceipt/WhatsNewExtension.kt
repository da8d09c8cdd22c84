/*
 * Stores the id attribute. Each parseChild call overwrites whatsNewId whatever the element name,
 * and a missing attribute sets it to null.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import org.jivesoftware.smack.xml.XmlPullParser

class WhatsNewExtension() : ManagementExtension() {
	override fun getElementName(): String {
		return ELEMENT
	}

	var whatsNewId: String? = null

	override fun parseChild(parser: XmlPullParser, name: String) {
		whatsNewId = parser.getAttributeValue("", "id")
	}

	companion object {

		const val ELEMENT = "whatsnew"
	}
}
