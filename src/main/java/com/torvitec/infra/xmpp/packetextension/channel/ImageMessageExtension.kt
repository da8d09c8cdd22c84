/*
 * Turns an images element into an extension that holds a single id. Its Provider consumes events
 * from the caller's parser up to the closing images tag. A caller that hands over the parser
 * mid-stream therefore resumes just after this element.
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

class ImageMessageExtension(val id: String) : ExtensionElement {
    companion object {
        const val ELEMENT = "images"
        const val NAMESPACE = "urn:xmpp:channels"
    }

    override fun getElementName() = ELEMENT
    override fun getNamespace() = NAMESPACE
    override fun toXML(xmlEnvironment: XmlEnvironment): CharSequence = ""

    class Provider : ExtensionElementProvider<ExtensionElement>() {
        @Throws(IOException::class, XmlPullParserException::class)
        public override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment) : ExtensionElement {
            // For <images><id>i7</id></images> the result is "i7". Without an id child it stays
            // empty, and repeated id children overwrite it.
            var id = ""
            var name = parser.name
            var eventType = parser.eventType

            while (eventType != END_DOCUMENT) {
                if(name != null && name.isNotEmpty()){
                    if (name == "id") {
                           // After nextText the parser sits on the id end tag, which the next()
                           // below moves past.
                           id = parser.nextText()
                    }
                }
                parser.next()
                name = parser.name
                eventType = parser.eventType
                // Only the end tag named images ends the loop. A start tag with that name, such as
                // the opening one, lets the loop continue.
                if (name != null  && name.isNotEmpty() && name == ELEMENT) {
                    if(eventType == END_ELEMENT) break
                }

            }

            return ImageMessageExtension(id)
        }
    }
}
