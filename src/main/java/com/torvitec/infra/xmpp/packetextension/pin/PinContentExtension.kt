package com.torvitec.infra.xmpp.packetextension.pin

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.util.StringUtils
import org.jivesoftware.smack.xml.XmlPullParser

class PinContentExtension(@JvmField val content: String) : ExtensionElement {
    override fun getNamespace(): String {
        return NAMESPACE
    }

    override fun getElementName(): String {
        return ELEMENT
    }

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence {
        // The text is escaped, so payload characters such as < or & cannot break the surrounding
        // XML.
        return StringBuilder("<").append(ELEMENT).append(" xmlns='").append(NAMESPACE)
                .append("'>").append(StringUtils.escapeForXmlText(content)).append("</").append(ELEMENT).append(">").toString()
    }

    class Provider : ExtensionElementProvider<PinContentExtension>() {


        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment?): PinContentExtension {
            var content = ""

            var name: String = parser.name ?: ""
            var eventType = parser.eventType

            // Read the text of the content element, stopping at its closing tag
            while (eventType != XmlPullParser.Event.END_DOCUMENT) {
                // Only the content element yields text. If the input ends without one, content
                // stays empty rather than failing.
                if (name.isNotEmpty() && name == ELEMENT) {
                    content = parser.nextText()
                } else {
                    parser.next()
                }
                name = parser.name ?: ""
                eventType = parser.eventType
                // Stopping on the content end tag leaves the parser positioned there, which
                // Smack's provider contract expects; nextText() already moves onto that end tag.
                if (name.isNotEmpty() && name == ELEMENT && eventType == XmlPullParser.Event.END_ELEMENT) {
                    break
                }
            }

            return PinContentExtension(content)
        }
    }

    companion object {
        /**
         * The pin payload travels as text inside this JSON namespace element.
         */
        const val NAMESPACE = "urn:xmpp:json:0"
        const val ELEMENT = "content"
    }


}
