/*
 * Carries a JSON string as the text of a content element in the urn:xmpp:json:0 namespace. toXML
 * writes the stored text escaped for XML by hand. The Provider reads the text of the element it is
 * positioned on into a new instance.
 */
package com.torvitec.infra.xmpp.packetextension.pin

import java.io.IOException
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.util.StringUtils
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParserException

/**
 * Json content extension
 */
class JsonContentExtension(p_Content: String) : ExtensionElement {

    /**
     * The element value.
     */
    internal var content: String? = p_Content

    override fun getNamespace(): String {
        return NAMESPACE
    }

    override fun getElementName(): String {
        return ELEMENT
    }

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence {
        // Content is XML escaped before insertion; a null content prints as the text "null".
        return "<content xmlns='" + JsonContentExtension.NAMESPACE + "'>" + StringUtils.escapeForXml(content) + "</content>"
    }

    /**
     * Provider
     */
    class Provider : ExtensionElementProvider<JsonContentExtension>() {
        @Throws(XmlPullParserException::class, IOException::class)
        override fun parse(parser:XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment?): JsonContentExtension {
            var finished = false
            // Stays empty when no content text is read, for example when input ends first.
            var content: String = ""
            var resource: String? = null
            var eventType: XmlPullParser.Event = parser.getEventType()
            resource = parser.getName()
            while (!finished) {
                if (eventType === XmlPullParser.Event.END_DOCUMENT) {
                    break
                }
                // The element and the child being looked for are both named content, so at the
                // element's own start tag nextText reads its text and leaves the parser on its end
                // tag, which the check below treats as the end of the loop. For <content
                // xmlns='urn:xmpp:json:0'>{"a":1}</content> the result holds {"a":1}.
                if (resource != null && resource!!.length != 0 && resource.equals("content")) {
                    content = parser.nextText()
                } else {
                    // Other events only advance; nextText above has already moved the parser, so
                    // next is not also called there.
                    parser.next()
                }
                resource = parser.getName()
                eventType = parser.getEventType()
                if (resource != null && resource!!.length != 0 && resource.equals(ELEMENT)) {
                    if (eventType === XmlPullParser.Event.END_ELEMENT) {
                        finished = true
                    }
                }
            }

            return JsonContentExtension(content)
        }
    }

    companion object {
        const val NAMESPACE = "urn:xmpp:json:0"
        const val ELEMENT = "content"
    }
}
