/*
 * Keeps the webinarid attribute of a webinar element and ignores other names. webinarId is
 * lateinit, so reading it before such an element has been parsed throws.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import org.jivesoftware.smack.xml.XmlPullParser

class WebinarExtension() : ManagementExtension() {
	override fun getElementName(): String {
		return ELEMENT
	}

	lateinit var webinarId: String

	override fun parseChild(parser: XmlPullParser, name: String) {
		if ("webinar" == name) {
			webinarId = parser.getAttributeValue("", "webinarid")
		}
	}

	companion object {

		const val ELEMENT = "webinar"
	}
}
