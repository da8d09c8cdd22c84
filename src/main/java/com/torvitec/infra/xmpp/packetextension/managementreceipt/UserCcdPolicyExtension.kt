/*
 * Builds a CcdPolicy from four attributes and replaces ccdPolicy on every parseChild call,
 * whatever the element name.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import app.user2.CcdPolicy
import org.jivesoftware.smack.xml.XmlPullParser

class UserCcdPolicyExtension() : ManagementExtension() {
	override fun getElementName(): String {
		return ELEMENT
	}

	lateinit var ccdPolicy: CcdPolicy

	override fun parseChild(parser: XmlPullParser, name: String) {
		// toBoolean returns true only for "true" in any letter case, so missing or other text
		// reads as false.
		val onBusyCcdWithdraw = parser.getAttributeValue("", "onbusyccdwithdraw").toBoolean()
		val onDndCcdWithdraw = parser.getAttributeValue("", "ondndccdwithdraw").toBoolean()
		val ignoreVoipCalls = parser.getAttributeValue("", "ignorevoipcalls").toBoolean()
		// A non-numeric withdrawreason makes toInt throw NumberFormatException before ccdPolicy is
		// assigned.
		val withdrawReason = parser.getAttributeValue("", "withdrawreason").toInt()

		ccdPolicy = CcdPolicy(onBusyCcdWithdraw, onDndCcdWithdraw, ignoreVoipCalls, withdrawReason)
	}

	companion object {

		const val ELEMENT = "userccdpolicy"
	}
}
