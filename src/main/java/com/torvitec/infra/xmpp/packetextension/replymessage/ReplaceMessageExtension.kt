/*
 * Represents a message-correction marker that names the id of the message being replaced, and
 * reads it back from incoming stanzas. toXML writes it as one empty element. The nested Provider
 * walks the parser from the element's start tag to its matching end tag and collects the id
 * attribute on the way.
 */
package com.torvitec.infra.xmpp.packetextension.replymessage

import java.io.IOException
import org.jivesoftware.smack.packet.Element
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.util.XmlStringBuilder
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParserException

class ReplaceMessageExtension(val originalMessageId: String) : ExtensionElement {

    override fun getElementName(): String {
        return ELEMENT
    }

    override fun getNamespace(): String {
        return NAMESPACE
    }

    override fun toXML(xmlEnvironment: XmlEnvironment): CharSequence {
        val xml = XmlStringBuilder(this)
        xml.attribute("id", originalMessageId)
        xml.closeEmptyElement()
        return xml.toString()
    }

    class Provider : ExtensionElementProvider<ExtensionElement>() {
        @Throws(XmlPullParserException::class, IOException::class)
        override fun parse(
            parser: XmlPullParser, initialDepth: Int,
            xmlEnvironment: XmlEnvironment
        ): ExtensionElement {
            var tag = parser.name
            var eventType = parser.eventType
            var id = ""
            // The id is read only while the parser is on a replace start tag, because the break
            // below ends the loop on the closing replace tag before it could be read again; if no
            // replace tag is met, the id stays empty.
            while (eventType != XmlPullParser.Event.END_DOCUMENT) {
                if (tag != null && tag.isNotEmpty() && tag == ELEMENT) {
                    id = parser.getAttributeValue(null, "id")
                }
                parser.next()
                tag = parser.name
                eventType = parser.eventType
                if (tag != null && tag.isNotEmpty()) {
                    if (tag == ELEMENT && eventType == XmlPullParser.Event.END_ELEMENT) {
                        break
                    }
                }
            }

            return ReplaceMessageExtension(id)
        }
    }

    companion object {
        const val ELEMENT = "replace"
        const val NAMESPACE = "urn:xmpp:message-correct:0"
    }
}
