/*
 * Reads the room id and two access flags from the attributes of the lobbyaccess root element. It
 * ignores any child elements.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import org.jivesoftware.smack.xml.XmlPullParser

class LobbyAccessExtension : ManagementExtension() {
    var roomId : String? = null
    var accessDenied: Boolean = false
    var accessGranted: Boolean = false

    override fun getElementName(): String {
        return LobbyAccessExtension.ELEMENT
    }

    override fun parseChild(parser: XmlPullParser, elementName: String) {
        when (elementName) {
            "lobbyaccess" -> {
                roomId = parser.getAttributeValue("", "roomid")
                val roomJid = parser.getAttributeValue("", "roomjid")
                // Each flag is true only for the exact text "true". An absent attribute or any
                // other text leaves it false.
                accessDenied = parser.getAttributeValue("", "accessdenied") == "true"
                accessGranted = parser.getAttributeValue("", "accessgranted") == "true"
            }
        }
    }

    companion object {

        const val ELEMENT = "lobbyaccess"
    }
}
