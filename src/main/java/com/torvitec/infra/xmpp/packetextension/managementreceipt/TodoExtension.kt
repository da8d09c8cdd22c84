package com.torvitec.infra.xmpp.packetextension.managementreceipt

import org.jivesoftware.smack.xml.XmlPullParser

class TodoExtension() : ManagementExtension() {
	override fun getElementName(): String {
		return ELEMENT
	}

	var todoId: String? = null

	var type: String? = null

	var category: String? = null

	var categoryId: String? = null

	var position = 0

	var content: String? = null

	override fun parseChild(parser: XmlPullParser, name: String) {
		if ("todo" == name) {
			todoId = parser.getAttributeValue("", "id")
			type = parser.getAttributeValue("", "type")
			category = parser.getAttributeValue("", "category")
			categoryId = parser.getAttributeValue("", "categoryId")
			val pos = parser.getAttributeValue("", "position")
			// A missing position attribute gives 0, but non-numeric text makes toInt throw
			// NumberFormatException.
			position = pos?.toInt() ?: 0
		} else if ("content" == name) {
			content = parser.nextText()
		}
	}

	companion object {

		const val ELEMENT = "todo"
	}
}
