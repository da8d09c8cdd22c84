/*
 * Represents a receipt acknowledgement with received and read flags and optional times, plus a
 * provider that builds one from an incoming ack element. The provider walks parser events from the
 * current position, copies attributes whenever it sits on an ack tag, and stops once it reaches
 * that element's end tag.
 */
package com.torvitec.infra.xmpp.packetextension.ack

import app.util.DateTimeUtil
import java.util.Date
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser

class AckExtension(val recvTime: Date?, val received: Boolean, val readTime: Date?, val read: Boolean) : ExtensionElement {
    override fun getElementName(): String {
        return "ack"
    }

    override fun getNamespace(): String {
        return "urn:xmpp:receipts"
    }

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence {
        return ""
    }

    class Provider : ExtensionElementProvider<ExtensionElement>() {
        override fun parse(parser: XmlPullParser, i: Int, xmlEnvironment: XmlEnvironment?): ExtensionElement {
            var recvTime: Date? = null
            var readTime: Date? = null
            var received = false
            var read = false
            var elementName = parser.name
            var event = parser.eventType
            loop@ while (event != XmlPullParser.Event.END_DOCUMENT) {
                // Attributes are read only while the cursor is on an ack tag, so any text or other
                // elements in between are skipped.
                if (elementName != null && elementName.length != 0 && elementName.equals(ELEMENT)) {
                    val recvHeader = parser.getAttributeValue(null, "recvtime")
                    // A missing recvtime attribute leaves recvTime null, and the date parser is
                    // not called.
                    recvHeader?.let {
                        recvTime = DateTimeUtil.parseDateTime(recvHeader)
                    }
                    val readHeader = parser.getAttributeValue(null, "readtime")
                    readHeader?.let {
                        readTime = DateTimeUtil.parseDateTime(readHeader)
                    }
                    // Only the exact string "true" sets the flag, so recv='true' gives true, while
                    // recv='TRUE', recv='1' or a missing recv all give false.
                    received = "true" == parser.getAttributeValue(null, "recv")
                    read = "true" == parser.getAttributeValue(null, "read")
                }
                parser.next()
                elementName = parser.name
                event = parser.eventType
                // This check runs after advancing. For <ack recv='true'/>, the start event is
                // read, next() lands on the ack end event, and the loop exits without consuming
                // more input.
                if (elementName != null && elementName.length != 0 && elementName.equals(ELEMENT)) {
                    if (event == XmlPullParser.Event.END_ELEMENT) {
                        break@loop
                    }
                }
            }
            return AckExtension(recvTime, received, readTime, read)
        }

    }

    companion object {
        const val ELEMENT = "ack"
        const val NAMESPACE = "urn:xmpp:receipts"
    }
}
