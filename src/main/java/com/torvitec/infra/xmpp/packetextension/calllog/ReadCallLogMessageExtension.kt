/*
 * Carries a read receipt for one call as a read element with a call_id attribute; toXML writes it
 * and the Provider reads it back.
 */
package com.torvitec.infra.xmpp.packetextension.calllog

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.util.XmlStringBuilder
import org.jivesoftware.smack.xml.XmlPullParser

class ReadCallLogMessageExtension : ExtensionElement {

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
        const val ELEMENT = "read"
        const val NAMESPACE = "urn:xmpp:telephony:call_log:receipts"
    }

    /* ===========================
     |          General members
     ============================*/

    var callId: String? = null

    override fun toXML(xmlEnvironment: XmlEnvironment): CharSequence {
        // The builder opens the tag with this element's name and namespace.
        val xml = XmlStringBuilder(this)
        xml.attribute("call_id", callId)
        // Self-closes the tag, since the receipt has no children.
        xml.closeEmptyElement()
        return xml.toString()
    }

    class Provider : ExtensionElementProvider<ReadCallLogMessageExtension>() {

        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment?): ReadCallLogMessageExtension {
            // Reads only the current start tag and does not advance the parser; callId stays null
            // when the attribute is absent.
            val ext = ReadCallLogMessageExtension()
            ext.callId = parser.getAttributeValue(null, "call_id")
            return ext
        }
    }
}
