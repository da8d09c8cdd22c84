/*
 * Fills one Notification2 from the notificationcenter root and its content child. The root's type,
 * id, owner and sender attributes overwrite a field only when present. Read, by contrast, is true
 * only for the text "true". The content text is decoded as JSON into NotificationContent using the
 * shared RetrofitBuilder.json instance.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import app.network.api.RetrofitBuilder
import app.notificationcenter.Notification2
import app.notificationcenter.NotificationContent
import java.util.Date
import org.jivesoftware.smack.xml.XmlPullParser

class NotificationCenterExtension : ManagementExtension() {
    val notificationCenter: Notification2 = Notification2()

    override fun getElementName(): String {
        return NotificationCenterExtension.ELEMENT
    }

    override fun parseChild(parser: XmlPullParser, elementName: String) {
        if(elementName == "notificationcenter") {
            var attr:String?
            attr = parser.getAttributeValue("type")
            if (attr != null) {
                notificationCenter.type = attr
            }
            attr= parser.getAttributeValue("id")
            if (attr != null) {
                notificationCenter.id = attr
            }
            attr= parser.getAttributeValue("owner")
            if (attr != null) {
                notificationCenter.ownerId = attr
            }
            attr= parser.getAttributeValue("sender")
            if (attr != null) {
                notificationCenter.senderId = attr
            }
            attr= parser.getAttributeValue("read")
            notificationCenter.isRead = attr == "true"

        } else if(elementName == "content") {
            val content = parser.nextText()
            // A decoding error here is not one of the two exception types the provider catches.
            notificationCenter.content = RetrofitBuilder.json.decodeFromString(NotificationContent.serializer(), content)
        }
        // This runs on every call, so the creation date is the time the last element was handled.
        notificationCenter.creationDate = Date()
    }

    companion object {
        const val ELEMENT = "notificationcenter"
    }
}
