/*
 * Carries a typed block of extra content as a content element in the urn:xmpp:content namespace.
 * It serializes with an escaped attribute and escaped text, and the nested provider parses it
 * back. The provider walks events from the current position, takes the type from the content tag
 * and the body from character events, and stops at the content end tag.
 */
package com.torvitec.infra.xmpp.packetextension.additionalcontent

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.util.StringUtils
import org.jivesoftware.smack.xml.XmlPullParser

class AdditionalContentExtension(val type: String, val content: String) : ExtensionElement {
    override fun getElementName(): String {
        return "content"
    }

    override fun getNamespace(): String {
        return "urn:xmpp:content"
    }

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence {
        // The body is escaped as element text. The type is escaped for a single-quoted
        // attribute, since it sits inside type='...'.
        val encoded = StringUtils.escapeForXmlText(content)
        val escapedType = StringUtils.escapeForXmlAttributeApos(type)
        return "<content type='$escapedType' xmlns='urn:xmpp:content'>$encoded</content>"
    }

    class Provider : ExtensionElementProvider<ExtensionElement>() {
        override fun parse(parser: XmlPullParser, i: Int, xmlEnvironment: XmlEnvironment?): ExtensionElement {
            var type = ""
            var content = ""

            var elementName = parser.name
            var event = parser.eventType
            loop@ while (event != XmlPullParser.Event.END_DOCUMENT) {
                if (elementName != null && elementName.length != 0 && elementName == "content") {
                    // Without a type attribute, the type stays an empty string and is never null.
                    type = parser.getAttributeValue(null, "type") ?: ""
                } else if (event == XmlPullParser.Event.TEXT_CHARACTERS) {
                    // Each text event overwrites content, so only the latest text chunk before the
                    // end tag is kept. An empty <content/> leaves it as an empty string.
                    content = parser.text
                }

                parser.next()
                elementName = parser.name
                event = parser.eventType

                // Because parsing stops at the content end tag, text after the element is never
                // read into content.
                if (elementName != null && elementName.length != 0 && elementName == "content") {
                    if (event == XmlPullParser.Event.END_ELEMENT) {
                        break@loop
                    }
                }
            }
            return AdditionalContentExtension(type, content)
        }

    }

    companion object {
        const val ELEMENT = "content"
        const val NAMESPACE = "urn:xmpp:content"
    }
}
