/*
 * Reads a group element's id, action and scope attributes into a plain holder through the nested
 * Provider. toXML returns an empty string, so the object is only parsed, never written.
 */
package com.torvitec.infra.xmpp.packetextension.calllog

import java.io.IOException
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParser.Event.END_DOCUMENT
import org.jivesoftware.smack.xml.XmlPullParser.Event.END_ELEMENT
import org.jivesoftware.smack.xml.XmlPullParserException

class GroupCallLogExtension : ExtensionElement {

    override fun getNamespace(): String {
        return NAMESPACE
    }

    override fun getElementName(): String {
        return ELEMENT
    }

    /* ===========================
       |          Companion
       ============================*/

    companion object {
        const val ELEMENT = "group"
        const val NAMESPACE = "urn:xmpp:calllog:1"
    }

    /* ===========================
     |          General members
     ============================*/

    var id: String? = null
    var action: String? = null
    var scope: String? = null

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence {
        return ""
    }

    /* ===========================
             |         PROVIDER
             ============================*/

    class Provider : ExtensionElementProvider<GroupCallLogExtension>() {

        /**
         * Unlike the call-log result provider, this parser lets stream errors propagate to the
         * caller.
         */
        @Throws(IOException::class, XmlPullParserException::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment?): GroupCallLogExtension {
            val ret = GroupCallLogExtension()

            var name = parser.name
            var eventType = parser.eventType
            while (eventType != END_DOCUMENT) {
                // An attribute missing from the tag leaves its field null, and a later group start
                // tag overwrites values taken from an earlier one.
                if (!name.isNullOrEmpty() && name == ELEMENT) {
                    ret.id = parser.getAttributeValue(null, "id")
                    ret.action = parser.getAttributeValue(null, "action")
                    ret.scope = parser.getAttributeValue(null, "scope")
                }
                parser.next()
                name = parser.name
                eventType = parser.eventType
                // Stops at the first closing group tag, leaving the parser on it; without such a
                // tag the loop runs to document end.
                if (!name.isNullOrEmpty() && name == ELEMENT && eventType == END_ELEMENT) break
            }
            return ret
        }
    }
}
