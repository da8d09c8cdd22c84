/*
 * Reads a customStatus element into a CustomStatus. Provider.parse moves forward from the parser's
 * current event and decodes the text of each content child as JSON. It stops at the closing
 * customStatus tag or at the end of the document. The decoded value, or null, is wrapped in an
 * extension that reports the jabber:iq:notification namespace and writes no XML.
 */
package com.torvitec.infra.xmpp.packetextension.customstatus

import contact.CustomStatus
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParser.Event.END_DOCUMENT
import org.jivesoftware.smack.xml.XmlPullParser.Event.END_ELEMENT

class CustomStatusExtension(val content: CustomStatus?) : ExtensionElement {

    /**
     * Builds an extension with no status, leaving content null.
     */
    constructor() : this(null)

    override fun getElementName(): String = ELEMENT

    override fun getNamespace(): String = NAMESPACE

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence = ""

    class Provider : ExtensionElementProvider<CustomStatusExtension>() {
        override fun parse(
            parser: XmlPullParser,
            initialDepth: Int,
            xmlEnvironment: XmlEnvironment
        ): CustomStatusExtension {
            // Stays null when no content child appears or when every content child fails to
            // decode. A later content child that decodes replaces an earlier one.
            var content: CustomStatus? = null
            var name = parser.name
            var eventType = parser.eventType

            while (eventType != END_DOCUMENT) {
                if (!name.isNullOrEmpty() && "content" == name) {
                    val contentt = parser.nextText()

                    try {
                        content = Json.decodeFromString(CustomStatus.serializer(), contentt)
                    } catch (e: SerializationException) {
                        // Content that is not a valid CustomStatus is ignored.
                    }
                }

                parser.next()
                name = parser.name
                eventType = parser.eventType
                // Only the closing customStatus tag ends the loop. Other end tags, such as the one
                // for content, are passed over.
                if (!name.isNullOrEmpty() && name == ELEMENT && eventType == END_ELEMENT) {
                    break
                }
            }

            return CustomStatusExtension(content)
        }
    }

    companion object {
        const val NAMESPACE = "jabber:iq:notification"
        const val ELEMENT = "customStatus"
    }
}
