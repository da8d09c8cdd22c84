/*
 * Reads a webinar invitation's attributes from an invitation element. getNamespace returns
 * jabber:iq:webinar:1 in place of the inherited namespace.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import org.jivesoftware.smack.xml.XmlPullParser

/**
 * Webinar Invitation
 */
class WebinarInvitationExtension() : ManagementExtension() {
	override fun getElementName(): String {
		return ELEMENT
	}

	override fun getNamespace(): String {
		return NAMESPACE
	}

	/**
	 * webinarId and webinarName are lateinit, so reading them before an invitation element has
	 * been parsed throws.
	 */
	lateinit var webinarId: String

	lateinit var webinarName: String

	var userId: String? = null

	var firstName: String? = null

	var lastName: String? = null

	var email: String? = null

	private var denied = false

	override fun parseChild(parser: XmlPullParser, name: String) {
		if ("invitation" == name) {
			webinarId = parser.getAttributeValue("", "webinarid")
			webinarName = parser.getAttributeValue("", "webinarname")
			userId = parser.getAttributeValue("", "userid")
			firstName = parser.getAttributeValue("", "firstname")
			lastName = parser.getAttributeValue("", "lastname")
			email = parser.getAttributeValue("", "email")
			// denied is true only for the exact text "true"; "TRUE", any other text or a missing
			// attribute gives false.
			denied = "true" == parser.getAttributeValue("", "deny")
		}
	}

	companion object {

		const val ELEMENT = "invitation"

		const val NAMESPACE = "jabber:iq:webinar:1"
	}
}
