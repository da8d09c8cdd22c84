/*
 * Notification element naming deleted call log entries, read from its peer and call_id attributes
 * by the nested provider.
 */
package com.torvitec.infra.xmpp.packetextension.calllog

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser

/**
 * Call log entries deleted on the server: those of one contact (peer), one call (call_id), or all
 * of them when neither is given.
 */
class DeletedCallLogExtension : ExtensionElement {
    var contactJid: String? = null
    var callId: String? = null

    override fun getNamespace(): String = NAMESPACE

    override fun getElementName(): String = ELEMENT

    /**
     * Serializes to an empty string, so adding it to an outgoing stanza writes nothing.
     */
    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence = ""

    companion object {
        const val ELEMENT = "deleted_call_log"
        const val NAMESPACE = "jabber:iq:notification:telephony:call_log"
    }

    class Provider : ExtensionElementProvider<DeletedCallLogExtension>() {
        /**
         * Reads only the start tag's attributes and never advances the parser; an absent attribute
         * leaves its field null.
         */
        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment?): DeletedCallLogExtension {
            val extension = DeletedCallLogExtension()
            extension.contactJid = parser.getAttributeValue(null, "peer")
            extension.callId = parser.getAttributeValue(null, "call_id")
            return extension
        }
    }
}
