/*
 * Fills one OpenInvite from child elements, each read as text. Unknown elements, including the
 * root, are ignored.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import app.room2.OpenInvite
import app.room2.RoomType
import org.jivesoftware.smack.xml.XmlPullParser

class OpenInviteExtension : ManagementExtension() {
    val inviteInfo = OpenInvite()

    override fun getElementName(): String {
        return OpenInviteExtension.ELEMENT
    }

    override fun parseChild(parser: XmlPullParser, elementName: String) {
        when (elementName) {
            "openinviteid" -> {
                inviteInfo.openInviteId = parser.nextText()
            }
            "roomid" -> {
                inviteInfo.roomId = parser.nextText()
            }
            "roomType" -> {
                val roomTypeString = parser.nextText()
                // An empty text maps to DEFAULT. valueOf needs an exact, case-sensitive constant
                // name, so any other text that matches no constant, such as one differing only in
                // letter case, is also caught and mapped to DEFAULT.
                inviteInfo.roomType = if(roomTypeString.isEmpty()) RoomType.DEFAULT else {
                    try {
                        RoomType.valueOf(roomTypeString)
                    } catch (e: IllegalArgumentException) {
                        RoomType.DEFAULT
                    }
                }
            }
            "invitationURL" -> {
                inviteInfo.invitationUrl = parser.nextText()
            }

        }
    }

    companion object {
        const val ELEMENT = "openinvite"
    }
}
