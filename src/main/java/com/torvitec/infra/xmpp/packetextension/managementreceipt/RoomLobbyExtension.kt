/*
 * Collects a room's lobby setting and a list of user statuses. The roomlobby root supplies the
 * room id and the lobby flag. Each nested user element then appends one entry in document order.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import app.room2.ParticipantStatus
import org.jivesoftware.smack.xml.XmlPullParser

class RoomLobbyExtension : ManagementExtension() {
    var roomId: String? = null
    var hasLobby: Boolean? = null
    val userStatuses = ArrayList<LobbyUserStatus>()

    /**
     * A status paired with the user id it came from.
     */
    data class LobbyUserStatus(val userStatus: ParticipantStatus, val userId: String)

    override fun getElementName(): String {
        return RoomLobbyExtension.ELEMENT
    }

    override fun parseChild(parser: XmlPullParser, elementName: String) {
        when (elementName) {
            "roomlobby" -> {
                roomId = parser.getAttributeValue("", "roomid")
                var roomJid = parser.getAttributeValue("", "roomjid")
                // hasLobby stays null when the attribute is missing. Otherwise it is true only for
                // "true".
                parser.getAttributeValue("", "haslobby")?.let { attr -> hasLobby = attr == "true" }
            }
            "user" -> {
                val userId = parser.getAttributeValue("", "userid")
                val attr = parser.getAttributeValue("", "status")
                val status = ParticipantStatus.fromValue(attr)
                // A user element without a userid adds nothing, so the list can be shorter than
                // the number of user elements.
                userId?.let { userStatuses.add(RoomLobbyExtension.LobbyUserStatus(status, it)) }
            }
        }
    }

    companion object {

        const val ELEMENT = "roomlobby"
    }
}
