package com.torvitec.infra.xmpp.packetextension.managementreceipt

/**
 * Binds the userpassword element name and adds no fields or parsing of its own.
 */
class UserPasswordExtension() : ManagementExtension() {
	override fun getElementName(): String {
		return ELEMENT
	}

	companion object {

		const val ELEMENT = "userpassword"
	}
}
