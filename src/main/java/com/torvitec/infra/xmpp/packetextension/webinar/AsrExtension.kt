/*
 * Reads the action attribute of an asr element in the webinar namespace. The Provider scans from
 * the current event to the closing asr tag or the end of the document. toXML writes nothing.
 */
package com.torvitec.infra.xmpp.packetextension.webinar

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParser.Event

class AsrExtension : ExtensionElement {

    override fun getNamespace(): String = NAMESPACE

    override fun getElementName(): String = ELEMENT

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence {
        return ""
    }

    class Provider : ExtensionElementProvider<AsrExtension>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment?): AsrExtension {

            val extension = AsrExtension()
            var elemName = parser.name
            var eventType = parser.eventType
            while (eventType != Event.END_DOCUMENT) {
                if (elemName != null && elemName.isNotEmpty()) {
                    when(elemName) {
                        // Only the start tag can reach this branch, because the end tag triggers
                        // the break below before the loop body runs again.
                        ELEMENT -> extension.action = parser.getAttributeValue(null, "action")
                    }
                }
                parser.next()
                elemName = parser.name
                eventType = parser.eventType
                // Stopping here leaves the parser on the closing asr tag.
                if (elemName != null && elemName.isNotEmpty() && elemName == ELEMENT && eventType == Event.END_ELEMENT) {
                    break
                }
            }

            return extension
        }
    }

    /**
     * Declared outside the constructor, so it can be set by the provider after construction. It
     * stays null when no asr start tag or no action attribute is seen.
     */
    var action: String? = null

    companion object {
        const val ELEMENT = "asr"
        const val NAMESPACE = "http://jabber.org/webinar"
    }
}
