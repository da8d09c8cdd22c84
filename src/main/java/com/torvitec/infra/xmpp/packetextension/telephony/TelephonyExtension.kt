/*
 * Parses a telephony element from the urn:xmpp:pbxagent:telephony:1 namespace directly in the
 * constructor into message-waiting counts, a forward-updated flag and one BribeVikCall. The init
 * loop walks the children and hands each mwi, gmwi or event subtree to parseMwi or parseEvent.
 * parseEvent in turn hands called and endpoint subtrees to parseCalled and parseEndpoint in the
 * companion. Each helper reads up to its own closing tag and returns there, so the caller's next()
 * steps past that tag. Each loop catches and logs XmlPullParserException and IOException, so
 * fields can be left partly filled instead of the constructor failing.
 */
package com.torvitec.infra.xmpp.packetextension.telephony

import logging.Logger
import java.io.IOException


import app.session.CallCause

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParserException

import bribevik.Called
import bribevik.Device
import bribevik.Group
import bribevik.BribeVikCall
import bribevik.BribeVikEndpoint
import bribevik.BribeVikLeg


/**
 * The constructor reads from the parser's current position up to the closing telephony tag or the
 * end of the document, leaving the parser on that closing tag.
 */
class TelephonyExtension(parser: XmlPullParser) : ExtensionElement {

    /**
     * Stays -1 until parseMwi reads a voice message inside a local mwi element.
     */
    var voiceMessageCount: Int = -1
    /**
     * Holds the (new, old) voice counts from gmwi; each slot stays -1 until parsed.
     */
    var voiceMessageCounts: Pair<Int, Int> = Pair(-1, -1)
    /**
     * Filled in place by parseEvent; if several event elements arrive, they all write into this
     * one object, so scalar values are overwritten and endpoints and legs accumulate.
     */
    val callInfo = BribeVikCall()
    /**
     * Set by the mere presence of a forwardUpdated element and never cleared here.
     */
    var forwardUpdated: Boolean = false

    init {
        try {
            var tag = parser.name
            var eventType = parser.eventType
            while (eventType !== XmlPullParser.Event.END_DOCUMENT) {
                // Only named start tags are dispatched; end tags and events without a name fall
                // through to the advance step.
                if (!tag.isNullOrEmpty() && eventType !== XmlPullParser.Event.END_ELEMENT) {
                    when (tag) {
                        "forwardUpdated" -> forwardUpdated = true
                        "mwi" -> parseMwi(parser, false) /* Message waiting indicator */
                        "gmwi" -> parseMwi(parser, true)    /* - Global message waiting indicator */
                        "event" -> parseEvent(parser) /* A call (bribevik) has generated an event */
                    }
                }
                // Each helper returns with the parser on its own closing tag, and this next()
                // steps past it; the check below ends the loop only at the closing telephony tag.
                parser.next()
                tag = parser.name
                eventType = parser.eventType
                // stop at the closing tag of this element
                if (!tag.isNullOrEmpty() &&
                        tag == ELEMENT &&
                        eventType === XmlPullParser.Event.END_ELEMENT) {
                    break
                }
            }
        } catch (exc: XmlPullParserException) {
            Logger.warn("TelephonyExtension", "Telephony; XmlPullParserException " + exc.message)
        } catch (exc: IOException) {
            Logger.warn("TelephonyExtension", "Telephony; IOException " + exc.message)
        }
    }


    override fun getNamespace(): String {
        return NAMESPACE
    }

    override fun getElementName(): String {
        return ELEMENT
    }

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence {
        return ""
    }

    fun parseEvent(parser: XmlPullParser) {
        try {
            var tag = parser.name
            var eventType = parser.eventType
            // The cause attribute is read once, from the event start tag the parser sits on at
            // entry; only singleStepTransfer changes the cause, and any other value leaves it as
            // it was.
            val attributeValue = parser.getAttributeValue(null, "cause")
            if (attributeValue == "singleStepTransfer") {
                callInfo.cause = CallCause.TRANSFERRED
            }
            while (eventType !== XmlPullParser.Event.END_DOCUMENT) {
                if (!tag.isNullOrEmpty() && eventType !== XmlPullParser.Event.END_ELEMENT) {
                    when (tag) {
                        "call" -> {
                            // callId is also written by endpoint and leg elements below, so the
                            // last such element in the event wins.
                            callInfo.callId = parser.getAttributeValue(null, "callId")
                            callInfo.oldCallId = parser.getAttributeValue(null, "oldCallId")
                            callInfo.operation = parser.getAttributeValue(null, "op")
                        }
                        "group" -> {
                            callInfo.group = Group(parser.getAttributeValue(null, "displayName"))
                        }
                        "called" -> {
                            callInfo.called = parseCalled(parser)
                        }
                        "endpoint" -> {
                            callInfo.callId = parser.getAttributeValue(null, "callId")
                            // A missing anonymous attribute maps to false, and toBoolean makes any
                            // value other than "true" (ignoring case) false as well.
                            val endpoint = BribeVikEndpoint(
                                    parser.getAttributeValue(null, "endpointId"),
                                    parser.getAttributeValue(null, "op"),
                                    parser.getAttributeValue(null, "anonymous")?.toBoolean() ?: false)
                            // parseEndpoint reads the endpoint's children through its closing tag,
                            // so the endpoint is complete before it is added to the list.
                            parseEndpoint(parser, endpoint)
                            callInfo.endpoints.add(endpoint)
                        }
                        "leg" -> {
                            callInfo.callId = parser.getAttributeValue(null, "callId")
                            // Legs take only attributes; any children of a leg element are still
                            // walked by this loop and ignored unless their names match a case
                            // here.
                            val leg = BribeVikLeg(
                                    parser.getAttributeValue(null, "legId"),             // Leg id
                                    parser.getAttributeValue(null, "deviceId"),          // Device id
                                    parser.getAttributeValue(null, "state"),             // State
                                    parser.getAttributeValue(null, "op"))                // Operation
                            callInfo.legs.add(leg)
                        }
                        "autoOffHookResource" -> {
                            callInfo.autoOffHookResource = parser.nextText()
                        }
                        "failedReason" -> {
                            val failedReason = parser.nextText()
                            // For example, the text "busy" gives BUSY, while an unlisted or empty
                            // text gives UNKNOWN; this sets failedCause, which is separate from
                            // the cause taken from the event attribute.
                            callInfo.failedCause = when {
                                failedReason == "resourcesNotAvailable" -> CallCause.DESTNOTOBTAINABLE
                                failedReason == "incompatibleDestination" -> CallCause.BARRED
                                failedReason == "busy" -> CallCause.BUSY
                                failedReason == "invalidNumberFormat" -> CallCause.INVALID_NUMBER
                                else -> CallCause.UNKNOWN
                            }
                        }
                    }
                }
                parser.next()
                tag = parser.name
                eventType = parser.eventType
                // The loop ends only at the closing event tag; closing tags of nested elements
                // such as call or group do not stop it.
                if (!tag.isNullOrEmpty() &&
                        tag == "event" &&
                        eventType === XmlPullParser.Event.END_ELEMENT) {
                    break
                }
            }
        } catch (exc: XmlPullParserException) {
            Logger.warn("TelephonyExtension", "Event; XmlPullParserException " + exc.message)
        } catch (exc: IOException) {
            Logger.warn("TelephonyExtension", "Event; IOException " + exc.message)
        }
    }

    /**
     * Serves both mwi and gmwi: isGlobal decides whether a voice message fills the (new, old) pair
     * or only the single new count. Message children whose type is not voice are skipped.
     */
    fun parseMwi(parser: XmlPullParser, isGlobal: Boolean) {
        try {
            var tag = parser.name
            var eventType = parser.eventType

            while (eventType !== XmlPullParser.Event.END_DOCUMENT) {
                if (!tag.isNullOrEmpty() && eventType !== XmlPullParser.Event.END_ELEMENT) {
                    if (tag == "message" && "voice" == parser.getAttributeValue(null, "type")) {
                        if (isGlobal) {
                            // A missing or non-numeric attribute yields -1 for that count.
                            voiceMessageCounts = Pair(parser.getAttributeValue(null, "new")?.toIntOrNull() ?: -1,
                                    parser.getAttributeValue(null, "old")?.toIntOrNull() ?: -1)
                        } else {
                            // With new="3" this sets 3; the old attribute is not read for the
                            // local indicator.
                            voiceMessageCount = parser.getAttributeValue(null, "new")?.toIntOrNull() ?: -1
                        }
                    }
                }
                parser.next()
                tag = parser.name
                eventType = parser.eventType
                // Either closing tag ends the walk, whichever isGlobal was passed.
                if (!tag.isNullOrEmpty() &&
                        (tag == "mwi" || tag == "gmwi") &&
                        eventType === XmlPullParser.Event.END_ELEMENT) {
                    break
                }
            }
        } catch (exc: XmlPullParserException) {
            Logger.warn("TelephonyExtension", "Mwi; XmlPullParserException " + exc.message)
        } catch (exc: IOException) {
            Logger.warn("TelephonyExtension", "Mwi; IOException " + exc.message)
        }
    }

    companion object {
        const val NAMESPACE = "urn:xmpp:pbxagent:telephony:1"
        const val ELEMENT = "telephony"

        /**
         * Returns null unless a displayName child is found; if there are several, the last one is
         * kept.
         */
        fun parseCalled(parser: XmlPullParser): Called? {
            var called: Called? = null
            try {
                var tag = parser.name
                var eventType = parser.eventType
                while (eventType !== XmlPullParser.Event.END_DOCUMENT) {
                    if (!tag.isNullOrEmpty() && eventType !== XmlPullParser.Event.END_ELEMENT) {
                        when (tag) {
                            "displayName" -> {
                                called = Called(parser.nextText())
                            }
                        }
                    }
                    parser.next()
                    tag = parser.name
                    eventType = parser.eventType
                    if (!tag.isNullOrEmpty() &&
                            tag == "called" &&
                            eventType === XmlPullParser.Event.END_ELEMENT) {
                        break
                    }
                }
            } catch (exc: XmlPullParserException) {
                Logger.warn("TelephonyExtension", "Endpoint; XmlPullParserException " + exc.message)
            } catch (exc: IOException) {
                Logger.warn("TelephonyExtension", "Endpoint; IOException " + exc.message)
            }
            return called
        }

        /**
         * Fills the given endpoint in place from its child elements; fields whose child is absent
         * keep their existing values, and a repeated child overwrites the earlier value.
         */
        fun parseEndpoint(parser: XmlPullParser, endpoint: BribeVikEndpoint) {
            try {
                var tag = parser.name
                var eventType = parser.eventType
                while (eventType !== XmlPullParser.Event.END_DOCUMENT) {
                    if (!tag.isNullOrEmpty() && eventType !== XmlPullParser.Event.END_ELEMENT) {
                        when (tag) {
                            "firstName" -> {
                                endpoint.firstName = parser.nextText()
                            }
                            "lastName" -> {
                                endpoint.lastName = parser.nextText()
                            }
                            "displayName" -> {
                                endpoint.displayName = parser.nextText()
                            }
                            "phoneNumber" -> {
                                endpoint.phoneNumber = parser.nextText()
                            }
                            "jid" -> {
                                endpoint.jid = parser.nextText()
                            }
                            "device" -> {
                                // The device type comes from an attribute, not text, so the parser
                                // does not move here, and any children of device are walked by the
                                // same loop.
                                endpoint.device = Device(parser.getAttributeValue(null, "type"))
                            }
                        }
                    }
                    parser.next()
                    tag = parser.name
                    eventType = parser.eventType
                    if (!tag.isNullOrEmpty() &&
                            tag == "endpoint" &&
                            eventType === XmlPullParser.Event.END_ELEMENT) {
                        break
                    }
                }
            } catch (exc: XmlPullParserException) {
                Logger.warn("TelephonyExtension", "Endpoint; XmlPullParserException " + exc.message)
            } catch (exc: IOException) {
                Logger.warn("TelephonyExtension", "Endpoint; IOException " + exc.message)
            }
        }
    }
}
