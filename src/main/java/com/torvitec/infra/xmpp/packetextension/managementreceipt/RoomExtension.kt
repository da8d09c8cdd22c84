/*
 * Turns a room element's attributes into a RoomState and optional notification flags.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import app.room2.ParticipantStatus
import app.room2.RoomState
import org.jivesoftware.smack.xml.XmlPullParser

class RoomExtension : ManagementExtension() {
    var room: RoomState? = null
    var acknowledgeNotification: Boolean? = null
    var hideNotification: Boolean? = null
    var userJid: String? = null

    override fun getElementName(): String {
        return ELEMENT
    }

    override fun parseChild(parser: XmlPullParser, elementName: String) {
        if(elementName == "room") {
            // The room id, room jid, status and user jid go into RoomState whatever their values.
            // Status is first converted with ParticipantStatus.fromValue.
            val attribute = parser.getAttributeValue("", "roomid");
            val jid = parser.getAttributeValue("", "roomjid");
            val status = ParticipantStatus.fromValue(parser.getAttributeValue("", "status"))
            val iUserJid = parser.getAttributeValue("", "userjid");
            room = RoomState(attribute, jid, status, iUserJid)
            var acknowledgeNotification = parser.getAttributeValue("", "acknotification")
            // Each notification flag stays null when its attribute is absent. Otherwise it is true
            // only for "true", so acknotification="false" gives false.
            if (acknowledgeNotification != null) {
                this.acknowledgeNotification = acknowledgeNotification == "true"
            }
            var hidenotification = parser.getAttributeValue("", "hidenotification")
            if (hidenotification != null) {
                this.hideNotification = hidenotification == "true"
            }
            // The userJid field is filled only when vcard is exactly "updated". For example,
            // vcard="updated" with userjid="x" gives "x", while any other vcard leaves the field
            // null even though RoomState received the same user jid.
            if ("updated" == parser.getAttributeValue("", "vcard")) {
                userJid = parser.getAttributeValue("", "userjid");
            }
        }
    }

    companion object {
        const val ELEMENT = "room"
    }

}
