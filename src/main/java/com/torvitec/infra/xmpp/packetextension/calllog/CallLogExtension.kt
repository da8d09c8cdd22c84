/*
 * Holds the fields of a telephony call-log notification and parses them from XML. The Provider
 * walks the parser event by event from its current position, filling fields by element name, and
 * stops at the closing call_log tag or at the end of the document. Two flags record whether the
 * parser has entered caller_info or callee_info, which decides where identity attributes are
 * stored. toXML returns an empty string.
 */
package com.torvitec.infra.xmpp.packetextension.calllog

import app.capabilities.Capabilities
import app.util.DateTimeUtil
import infrastructure.Infrastructure
import org.jivesoftware.smack.packet.Element
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser

class CallLogExtension : ExtensionElement {

    var callId: String? = null
    var caller: String? = null
    var callee: String? = null
    var type: String? = null
    var state: String? = null
    var service: String? = null
    @JvmField
    var displayName: String? = null
    /**
     * -1 stays when the date element is absent or empty.
     */
    var date: Long = -1
    var duration: String? = null
    /**
     * Stays null when no ack element is seen.
     */
    var read: Boolean? = null
    var firstName: String? = null
    var lastName: String? = null
    var calleeDisplayName: String? = null
    var calleeFirstName: String? = null
    var calleeLastName: String? = null
    var calledNumber: String? = null
    var number: String? = null
    var callerNumber: String? = null
    var origin: String? = null
    var calleeOrigin: String? = null
    var userId: String? = null
    var calleeUserId: String? = null


    class Provider : ExtensionElementProvider<CallLogExtension>() {

        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment): CallLogExtension {
            val callLogExtension = CallLogExtension()

            // The first pass handles the element the parser is on at entry, so if that is call_log
            // its type and service attributes are read.
            var tag: String? = parser.name
            var eventType = parser.eventType
            var isCaller = false
            var isCallee = false
            loop@ while (eventType != XmlPullParser.Event.END_DOCUMENT) {
                // End tags and events without a name, such as text, are skipped.
                if (tag != null && tag.isNotEmpty() && eventType != XmlPullParser.Event.END_ELEMENT) {
                    // Text elements use nextText, which moves the parser to that element's end
                    // tag; attribute-only elements leave the parser on the start tag.
                    when (tag) {
                        "call_id" -> callLogExtension.callId = parser.nextText()
                        "caller" -> callLogExtension.caller = parser.nextText()
                        "callee" -> callLogExtension.callee = parser.nextText()
                        "call_log" -> {
                            callLogExtension.type = parser.getAttributeValue(null, "type")
                            callLogExtension.service = parser.getAttributeValue(null, "service")
                        }
                        "state" -> callLogExtension.state = parser.nextText()
                        "duration" -> callLogExtension.duration = parser.nextText()
                        "date" -> {
                            val dateString = parser.nextText()
                            // An empty date keeps the -1 default instead of being parsed.
                            if (dateString != null && dateString.isNotEmpty()) {
                                callLogExtension.date = DateTimeUtil.parseTimestampMillis(dateString)
                            }
                        }
                        "subject" -> parser.nextText() // ignored
                        "ack" -> callLogExtension.read =
                            parser.getAttributeValue(null, "read").toBoolean()

                        "media" -> {
                            // The media text is read and dropped.
                            parser.nextText() // to ignore
                        }
                        "callee_info" -> {
                            // Entering callee_info clears isCaller, so identity elements that
                            // follow go to the callee fields.
                            isCallee = true
                            isCaller = false
                            callLogExtension.calledNumber = parser.getAttributeValue(null, "calledNumber")
                            callLogExtension.number = parser.getAttributeValue(null, "number")
                        }
                        "caller_info" -> {
                            // isCallee is left as it was; after callee_info then caller_info, both
                            // flags are true.
                            isCaller = true
                            callLogExtension.callerNumber = parser.getAttributeValue(null, "number")
                        }
                        "identity" -> if (Infrastructure.InstanceHolder.getInstance().capabilities.hasFeature("TELEPHONY_PHONE_BOOK")) {
                            // Caller is checked first; callee_info clears the caller flag, so a
                            // later callee identity is stored as the callee.
                            if (isCaller) {
                                // Identity attributes are stored only when TELEPHONY_PHONE_BOOK is
                                // available; otherwise names, origin and userId stay null.
                                callLogExtension.firstName = parser.getAttributeValue(null, "firstName")
                                callLogExtension.lastName = parser.getAttributeValue(null, "lastName")
                                callLogExtension.displayName = parser.getAttributeValue(null, "displayName")
                                callLogExtension.origin = parser.getAttributeValue(null, "origin")
                                callLogExtension.userId = parser.getAttributeValue(null, "userId")
                            } else if (isCallee) {
                                callLogExtension.calleeFirstName = parser.getAttributeValue(null, "firstName")
                                callLogExtension.calleeLastName = parser.getAttributeValue(null, "lastName")
                                callLogExtension.calleeDisplayName = parser.getAttributeValue(null, "displayName")
                                callLogExtension.calleeOrigin = parser.getAttributeValue(null, "origin")
                                callLogExtension.calleeUserId = parser.getAttributeValue(null, "userId")
                            }
                        }
                    }
                }
                // The parser advances before the end check, so the closing call_log tag is caught
                // after any child end tags.
                parser.next()
                tag = parser.name
                eventType = parser.eventType
                if (tag != null && tag.isNotEmpty()) {
                    // Only the end tag of call_log stops the loop; without it, parsing runs on to
                    // END_DOCUMENT.
                    if (tag == "call_log" && eventType == XmlPullParser.Event.END_ELEMENT) {
                        break@loop
                    }
                }
            }
            return callLogExtension

        }

    }

    override fun getElementName(): String? {
        return ELEMENT
    }

    override fun getNamespace(): String? {
        return NAMESPACE
    }

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence {
        return ""
    }

    companion object {
        const val ELEMENT = "call_log"
        const val NAMESPACE = "jabber:iq:notification:telephony:call_log"
    }

}
