/*
 * Builds a ContainerChange from the roomscontainer root and the room ids that follow. The root
 * creates the change with empty added and removed lists. The added and removed elements then act
 * as switches for every later roomid, so order in the stream decides which list each id joins.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import app.room.container.ContainerChange
import org.jivesoftware.smack.xml.XmlPullParser

class RoomsContainerExtension : ManagementExtension() {
    lateinit var containerChange: ContainerChange
    /**
     * Starts false, so a roomid that appears before any added or removed element goes into the
     * removed list. Closing an added element does not reset this flag.
     */
    var added = false

    override fun getElementName(): String {
        return ELEMENT
    }

    override fun parseChild(parser: XmlPullParser, elementName: String) {
        when (elementName) {
            "roomscontainer" -> {
                val containerId = parser.getAttributeValue("", "containerid")
                val containerName = parser.getAttributeValue("", "name");
                val containerDescription = parser.getAttributeValue("", "description");
                containerChange = ContainerChange(containerId, containerName, containerDescription, ArrayList(), ArrayList());
            }
            "added" -> {
                added = true
            }
            "removed" -> {
                added = false
            }
            "roomid" -> {
                // For added containing roomid a, followed by removed containing roomid b,
                // roomsAdded becomes [a] and roomsRemoved becomes [b].
                if(added) {
                    containerChange.roomsAdded.add(parser.nextText());
                } else {
                    containerChange.roomsRemoved.add(parser.nextText());
                }
            }
        }
    }

    companion object {

        const val ELEMENT = "roomscontainer"
    }


}
