/*
 * Reads an attachments element from a channel stream into an extension that carries one id. The
 * nested Provider walks the shared pull parser from its current position and picks up the text of
 * any id child. It stops on the closing attachments tag, so a caller can continue reading from
 * there.
 */
package com.torvitec.infra.xmpp.packetextension.channel

import java.io.IOException
import org.jivesoftware.smack.packet.Element
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParser.Event.END_DOCUMENT
import org.jivesoftware.smack.xml.XmlPullParser.Event.END_ELEMENT
import org.jivesoftware.smack.xml.XmlPullParserException

class AttachmentMessageExtension(val id: String) : ExtensionElement {
    companion object {
        const val ELEMENT = "attachments"
        const val NAMESPACE = "urn:xmpp:channels"
    }

    override fun getElementName() = ELEMENT
    override fun getNamespace() = NAMESPACE
    override fun toXML(xmlEnvironment: XmlEnvironment): CharSequence = ""

    class Provider : ExtensionElementProvider<ExtensionElement>() {
        @Throws(IOException::class, XmlPullParserException::class)
        public override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment) : ExtensionElement {
            // Stays empty when no id child appears before the closing tag. With several id
            // children, the last one wins.
            var id = ""

            var name = parser.name
            var eventType = parser.eventType

            while (eventType != END_DOCUMENT) {
                if(name != null && name.isNotEmpty()){
                    // nextText moves the parser to the id end tag, so the following next() steps
                    // past it rather than landing on it again.
                    if (name == "id") {
                            id = parser.nextText()
                    }
                }
                parser.next()
                name = parser.name
                eventType = parser.eventType
                // The loop ends only on the end tag named attachments. If that tag never arrives,
                // the walk runs on until END_DOCUMENT.
                if (name != null  && name.isNotEmpty() && name == ELEMENT) {
                    if(eventType == END_ELEMENT) break
                }
            }

            return AttachmentMessageExtension(id)
        }
    }
}
