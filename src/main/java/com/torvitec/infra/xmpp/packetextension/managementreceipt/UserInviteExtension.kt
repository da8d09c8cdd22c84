/*
 * Fills the type and status of the single invite object from attributes on each parseChild call.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import status.InviteType
import app.status.Invitation
import app.status.RequestStatus
import org.jivesoftware.smack.xml.XmlPullParser

class UserInviteExtension() : ManagementExtension() {
	override fun getElementName(): String {
		return ELEMENT
	}

	@JvmField
	val invite = Invitation()

	override fun parseChild(parser: XmlPullParser, name: String) {
		// Unknown type or status values leave the field null
		val typeValue = parser.getAttributeValue("", "type").uppercase()
		// The type is compared with enum constant names after uppercasing, so "abc" is matched as
		// "ABC".
		invite.type = InviteType.values().firstOrNull { it.name == typeValue }

		val statusValue = parser.getAttributeValue("", "status")
		// The status is compared as given, with no case change, against each constant's value
		// rather than its name.
		invite.status = RequestStatus.values().firstOrNull { it.value == statusValue }
	}

	companion object {

		const val ELEMENT = "userinvite"
	}
}
