/*
 * Reads a room id and a poll id from the room-id and poll-id child texts. A repeated element
 * overwrites the earlier value.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import org.jivesoftware.smack.xml.XmlPullParser

class PollExtension : ManagementExtension() {
    var roomId: String? = null
    var pollId: String? = null

    override fun getElementName(): String {
        return ELEMENT
    }

    override fun parseChild(parser: XmlPullParser, elementName: String) {
        if(elementName == "room-id") {
            roomId = parser.nextText()
        }
        else if  (elementName == "poll-id") {
            pollId = parser.nextText()
        }
    }

    companion object {
        const val ELEMENT = "poll"
    }
}
