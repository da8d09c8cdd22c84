/*
 * Turns an incoming call-log result element into an object holding an id, a timestamp and a nested
 * call-log event, through the nested Provider. toXML yields an empty string, so the type is only
 * read, never written. The Provider takes the id from the element the parser stands on, then walks
 * forward. On the way it reads the stamp of any delay element and hands any call_log element in
 * the notification namespace to CallLogExtension.Provider. It stops at the closing result tag or
 * at document end, and stream errors are logged rather than thrown, so callers may get a partly
 * filled object.
 */
package com.torvitec.infra.xmpp.packetextension.calllog

import app.util.DateTimeUtil
import logging.Logger
import java.io.IOException
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParser.Event.END_DOCUMENT
import org.jivesoftware.smack.xml.XmlPullParser.Event.END_ELEMENT
import org.jivesoftware.smack.xml.XmlPullParserException
import app.prefs.LogUtils

class CallLogMessageExtension : ExtensionElement, ICallLogPacketExtension {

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
        const val ELEMENT = "result"
        const val NAMESPACE = "jabber:iq:telephony:call_log"
    }

    /* ===========================
     |          General members
     ============================*/

    override lateinit var id: String
    override lateinit var callLogEvent: CallLogExtension

    /* ===========================
       |          Default Values
       ============================*/

    override var timestamp: Long = 0

    override fun toXML(xmlEnvironment: XmlEnvironment): CharSequence {
        return ""
    }

    /* ===========================
       |         PROVIDER
       ============================*/

    class Provider : ExtensionElementProvider<CallLogMessageExtension>() {

        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment?): CallLogMessageExtension {
            val callLogResultExtension = CallLogMessageExtension()
            val callLogEventProvider = CallLogExtension.Provider()
            try {
                callLogResultExtension.id = parser.getAttributeValue(null, "id")
                var name = parser.name
                var eventType = parser.eventType
                while (eventType != END_DOCUMENT) {
                    // Text events carry no name and end tags are skipped, so only start tags reach
                    // the when.
                    if (!name.isNullOrEmpty() && eventType != END_ELEMENT) {
                        when (name) {
                            "delay" -> {
                                val timestampString: String? = parser.getAttributeValue(null, "stamp")
                                if (!timestampString.isNullOrEmpty()) {
                                    // timestamp stays at 0 when no delay element appears or the
                                    // delay has no stamp.
                                    callLogResultExtension.timestamp = DateTimeUtil.parseTimestampMillis(timestampString!!)
                                }
                            }
                            "call_log" -> {
                                val namespaceString: String? = parser.namespace
                                if (!namespaceString.isNullOrEmpty()) {
                                    // call_log elements in any other namespace are ignored,
                                    // leaving callLogEvent unassigned.
                                    if (namespaceString == "jabber:iq:notification:telephony:call_log")
                                        try {
                                            // The child provider consumes the call_log subtree; if
                                            // it fails, the failure is only logged and the loop
                                            // goes on from wherever the parser was left.
                                            callLogResultExtension.callLogEvent = callLogEventProvider.parse(parser)
                                        } catch (e: Exception) {
                                            Logger.warn("CallLogMessageExtension", e.message)
                                        }
                                }
                            }
                        }
                    }
                    parser.next()
                    name = parser.name
                    eventType = parser.eventType
                    // Checked only after advancing, so the element the parser starts on is handled
                    // before a closing result tag ends the loop, leaving the parser on that tag.
                    if (!name.isNullOrEmpty() && name == ELEMENT && eventType == END_ELEMENT) break
                }
            } catch (e: XmlPullParserException) {
                LogUtils.logWithTag("parseMamStanza; XmlPullParserException ", e.message, "CallLogMessageExtension")
            } catch (e: IOException) {
                LogUtils.logWithTag("parseMamStanza; IOException ", e.message, "CallLogMessageExtension")
            }
            // Reached both on success and after a logged stream error, so any fields set before
            // the error are kept.
            return callLogResultExtension
        }
    }
}
