/*
 * Notification element for a changed call log entry, parsed by the nested provider into an id and
 * a CallLogExtension. The provider never sets timestamp, so it keeps its default of 0.
 */
package com.torvitec.infra.xmpp.packetextension.calllog

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser

/**
 * A call log entry that changed: the "updated_call_log" notification carries the new call_log
 * element of the call whose id it names.
 */
class UpdatedCallLogMessagePacketExtension : ExtensionElement, ICallLogPacketExtension {
    /**
     * Both fields are lateinit, so reading callLogEvent or payload throws when the notification
     * had no call_log child. id is empty when the attribute is missing and no call id overrides
     * it.
     */
    override lateinit var id: String
    override lateinit var callLogEvent: CallLogExtension
    override var timestamp: Long = 0

    /** The new call log event. */
    val payload: CallLogExtension get() = callLogEvent

    override fun getNamespace(): String = NAMESPACE

    override fun getElementName(): String = ELEMENT

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence = ""

    companion object {
        const val ELEMENT = "updated_call_log"
        const val NAMESPACE = "jabber:iq:notification:telephony:call_log"
    }

    /**
     * Reads the id attribute, then the call_log child, up to the closing updated_call_log tag; the
     * call_log's call id, when given, is the entry's id.
     */
    class Provider : ExtensionElementProvider<UpdatedCallLogMessagePacketExtension>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment?): UpdatedCallLogMessagePacketExtension {
            val extension = UpdatedCallLogMessagePacketExtension()
            extension.id = parser.getAttributeValue(null, "id").orEmpty()
            // The loop stops at the first end tag named updated_call_log, whatever its depth. Each
            // call_log start tag goes to CallLogExtension's provider, so a later call_log replaces
            // an earlier one.
            while (!(parser.eventType == XmlPullParser.Event.END_ELEMENT && parser.name == ELEMENT)) {
                if (parser.eventType == XmlPullParser.Event.START_ELEMENT && parser.name == "call_log") {
                    extension.callLogEvent = CallLogExtension.Provider().parse(parser)
                    // The entry is known by its call id: the call log manager replaces the entry whose callId it names.
                    extension.callLogEvent.callId?.let { extension.id = it }
                }
                parser.next()
            }
            return extension
        }
    }
}
