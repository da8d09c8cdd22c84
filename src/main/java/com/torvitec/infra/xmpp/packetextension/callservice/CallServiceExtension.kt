/*
 * Turns an incoming callservice XMPP extension element into a mutable object that holds a call
 * draft, nomadic and forward status, voice message state and three dynamic-state flags.
 * Provider.parseCallService walks the shared pull parser from its current position and dispatches
 * on each start tag. Call event tags first create a fresh CallDraft, with a state chosen from the
 * tag and its attributes, and assign it to callInfo; only then do they call a parse method that
 * reads attributes or scans nested elements. The nested scanners move the same parser cursor up to
 * their own end tag, and the outer loop resumes from there with parser.next(). Parser exceptions
 * are logged and the result parsed so far is returned, so a later call event replaces callInfo and
 * a party tag is used only once some call event has set it.
 */
package com.torvitec.infra.xmpp.packetextension.callservice

import app.capabilities.CapabilitiesManager
import logging.Logger
import app.routing.ForwardStatus
import app.routing.NomadicStatus
import app.session.CallCause
import app.session.CallState
import contact.Contact
import contact.PhoneNumber
import infrastructure.Infrastructure
import java.io.IOException
import rest.telephony.hybrid.CallDraft
import rest.telephony.hybrid.Identity
import rest.telephony.hybrid.Participant
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParserException

/**
 * Packet extension carrying call service events.
 *
 */
class CallServiceExtension : ExtensionElement {

    /** Call context. Can be null if there is no call context to describe. */
    var callInfo: CallDraft? = null

    /** Nomadic status.  */
    var nomadicStatus: NomadicStatus? = null

    /** Forward status.  */
    var forwarding: ForwardStatus? = null

    /**
     * Voice message counter
     * -1 should be used when this counter is not updated for current event
     */
    var voiceMessageCounter = 0

    /**
     * Voice message waiting
     */
    var voiceMessageWaiting: String? = null

    /**
     * Hunting group dynamic state.
     */
    var inHuntingGroup: Boolean? = null

    /**
     * Secret identity dynamic state.
     */
    var secretIdentity: Boolean? = null

    /**
     * Ringing activated dynamic state.
     */
    var ringingActivated: Boolean? = null

    /**
     * Reads the attributes of the start tag the parser is on, with a null namespace, into callInfo
     * without moving the parser. Callers must call it while the parser is still on that start tag.
     * The provider sets callInfo before every call, and when callInfo is null every write is
     * skipped.
     */
    fun parseCallAttributes(parser: XmlPullParser) {
        val callDraft = callInfo

        val callId = parser.getAttributeValue(null, "callId")
        val newCallId = parser.getAttributeValue(null, "newCallId")
        val oldCallId = parser.getAttributeValue(null, "oldCallId")

        // newCallId takes priority over callId when it is non-empty; an empty newCallId falls back
        // to callId, even if callId is null.
        val active = if (newCallId != null && newCallId.isNotEmpty()) {
            newCallId
        } else {
            callId
        }
        // oldCallId is used only when active is null or empty and oldCallId is non-empty. Example:
        // callId "12", newCallId "", oldCallId "9" gives "12"; callId absent, newCallId absent,
        // oldCallId "9" gives "9"; all absent gives null.
        val whichCallId = if ((active != null && active.isNotEmpty()) || !(oldCallId != null && oldCallId.isNotEmpty())) {
            active
        } else {
            oldCallId
        }

        if (callDraft != null) {
            // The chosen call id is the event's call id.
            callDraft.sessionId = whichCallId
        }

        if (callDraft != null) {
            parser.getAttributeValue(null, "globalCallId")
        }

        if (callDraft != null) {
            parser.getAttributeValue(null, "correlatorData")
        }

        val endpointTel = parser.getAttributeValue(null, "endpointTel")
        val endpointIm = parser.getAttributeValue(null, "endpointIm")

        if (endpointTel != null && endpointTel.isNotEmpty()) {
            if (callDraft != null) {
                // The endpoint becomes a participant only when endpointTel is non-empty;
                // endpointIm alone is dropped.
                callDraft.participants.add(Participant(null, endpointTel, endpointIm, null))
            }
        }

        val causeStr = parser.getAttributeValue(null, "cause")
        if (causeStr != null && causeStr.isNotEmpty()) {
            if (callDraft != null) {
                val causeFromAttr = parser.getAttributeValue(null, "cause")
                // valueOf needs the exact enum constant name, so the match is case-sensitive. An
                // unknown name is logged and cause is set to null, which replaces any earlier
                // cause on this draft.
                var tempCallCause: CallCause? = try {
                    CallCause.valueOf(causeFromAttr)
                } catch (e: Exception) {
                    Logger.log("CallCause", "Unknown CallCause : $causeFromAttr")
                    null
                }
                // CALLPICKUPTANDEM is folded into CALLPICKUP, so code that reads cause sees a
                // single pickup value for both.
                if (tempCallCause == CallCause.CALLPICKUPTANDEM) {
                    tempCallCause = CallCause.CALLPICKUP
                }
                callDraft.cause = tempCallCause
            }
        }
        if (callDraft != null) {
            // deviceType is always assigned, so an absent attribute stores null.
            callDraft.deviceType = parser.getAttributeValue(null, "deviceType")
        }
    }

    /**
     * Handles a conferenced event. It sets cause and deviceType from the tag, then scans forward
     * from the conferenced start tag through its children until the matching conferenced end tag
     * or the end of the document. callInfo is filled from child elements instead of through
     * parseCallAttributes.
     */
    fun parseConferenced(parser: XmlPullParser) {
        val callDraft = callInfo

        if (callDraft != null) {
            callDraft.cause = CallCause.CONFERENCED
        }

        if (callDraft != null) {
            parser.getAttributeValue(null, "globalCallId")
        }

        if (callDraft != null) {
            parser.getAttributeValue(null, "correlatorData")
        }

        if (callDraft != null) {
            callDraft.deviceType = parser.getAttributeValue(null, "deviceType")
        }

        try {
            // The first pass sees the conferenced start tag itself. That tag matches no branch of
            // the when, so scanning simply moves on.
            var elemName = parser.name
            var eventType = parser.eventType

            main@ while (eventType != XmlPullParser.Event.END_DOCUMENT) {
                if (elemName != null && elemName.isNotEmpty()) {
                    if (eventType != XmlPullParser.Event.END_ELEMENT) {
                        // Process start tags here only
                        when (elemName) {
                            "participants" -> this.parseParticipants(parser)
                            "primaryOldCallId" -> if (callDraft != null) {
                                // The old call ids are the calls that the new call replaces.
                                callDraft.addedByCallId = parser.nextText()
                            }
                            "secondaryOldCallId" -> if (callDraft != null) {
                                callDraft.removedByCallId = parser.nextText()
                            }
                            "newCallId" -> if (callDraft != null) {
                                // sessionId for a conferenced event comes only from this child's
                                // text, because no call attributes are read for this tag.
                                callDraft.sessionId = parser.nextText()
                            }
                            else -> {
                            }
                        }
                    } else if (elemName == "conferenced") {
                        // The loop ends with the parser on the conferenced end tag, and the
                        // provider's next() then moves past it. nextText on a child leaves the
                        // parser on that child's end tag, and because the name differs, the scan
                        // continues.
                        break@main
                    }
                }
                parser.next()
                elemName = parser.name
                eventType = parser.eventType
            }

        } catch (e: XmlPullParserException) {
            Logger.warn("CallServiceExtension", "Conferenced; XmlPullParserException " + e.message)
        } catch (e: IOException) {
            Logger.warn("CallServiceExtension", "Conferenced; IOException " + e.message)
        }
    }

    /**
     * Builds forwarding from the current tag's attributes and replaces any earlier value.
     * forwardType must be present, because a missing one throws NullPointerException; neither this
     * method nor the provider catches it, so the exception leaves parse.
     */
    fun parseForwarded(parser: XmlPullParser) {
        val forwardTo = parser.getAttributeValue(null, "forwardTo")
        val forwardType = parser.getAttributeValue(null, "forwardType")
        val pbxForwardType = parser.getAttributeValue(null, "pbxForwardType")
        forwarding = ForwardStatus(forwardTo, forwardType!!, pbxForwardType, false)
    }

    /**
     * Used for updateCall after its attributes have been read. It scans from the updateCall start
     * tag forward and stops at the first identity end tag.
     */
    fun parseIdentity(parser: XmlPullParser) {
        val callDraft = callInfo
        var elemName: String?
        var eventType: XmlPullParser.Event

        try {
            elemName = parser.name
            eventType = parser.eventType

            idendity@ while (eventType != XmlPullParser.Event.END_DOCUMENT) {
                if (elemName != null && elemName.isNotEmpty()) {
                    if (eventType != XmlPullParser.Event.END_ELEMENT) {
                        if (elemName == "identity") {
                            // The identity is attached to the last participant added; nothing is
                            // set if there is none.
                            callDraft?.participants?.let { history ->
                                (history.lastOrNull() as Participant?)?.identity = Identity(
                                    parser.getAttributeValue(null, "firstName"),
                                    parser.getAttributeValue(null, "lastName"),
                                    parser.getAttributeValue(null, "displayName"))
                            }

                            if (callDraft != null) {
                                parser.getAttributeValue(null, "pbxDisplayName")
                            }
                            val roleStr = parser.getAttributeValue(null, "role")
                            if (roleStr != null) {
                                if (roleStr == "hotelGuest") {
                                }
                            }
                        }
                    } else if (elemName == "identity") {
                        // Stopping at the identity end tag leaves the parser inside updateCall,
                        // and the provider loop then visits the remaining children as ordinary
                        // tags.
                        break@idendity
                    }
                }
                parser.next()
                elemName = parser.name
                eventType = parser.eventType
            }
        } catch (e: XmlPullParserException) {
            Logger.warn("CallServiceExtension", "Identity; XmlPullParserException " + e.message)
        } catch (e: IOException) {
            Logger.warn("CallServiceExtension", "Identity; IOException " + e.message)
        }
    }

    /**
     * Scans the children of a messaging element until its end tag and writes the voice message
     * fields directly on this object. The provider presets them to -1 and "", so a child that is
     * absent leaves those defaults.
     */
    fun parseMessaging(parser: XmlPullParser) {
        try {
            var elemName = parser.name
            var eventType = parser.eventType

            messaging@ while (eventType != XmlPullParser.Event.END_DOCUMENT) {
                if (elemName != null && elemName.isNotEmpty()) {
                    if (eventType != XmlPullParser.Event.END_ELEMENT) {
                        if (elemName == "voiceMessageCounter") {
                            // Empty or non-numeric text leaves the counter unchanged.
                            parser.nextText().toIntOrNull()?.let { voiceMessageCounter = it }
                        } else if (elemName == "voiceMessageWaiting") {
                            // The text is stored as given, including an empty string.
                            voiceMessageWaiting = parser.nextText()
                        }
                    } else if (elemName == "messaging") {
                        break@messaging
                    }
                }
                parser.next()
                elemName = parser.name
                eventType = parser.eventType
            }
        } catch (e: XmlPullParserException) {
            Logger.warn("CallServiceExtension", "CallSubject; XmlPullParserException " + e.message)
        } catch (e: IOException) {
            Logger.warn("CallServiceExtension", "CallSubject; IOException " + e.message)
        }
    }

    /**
     * Reads nomadic state only from attributes, without moving the parser, and replaces
     * nomadicStatus as a whole. Each flag is true only for the exact lowercase text "true":
     * "TRUE", "1" or a missing attribute all give false. The dynamicState flags, by contrast,
     * treat "TRUE" as true.
     */
    fun parseNomadicStatus(parser: XmlPullParser) {
        val destinationStr = parser.getAttributeValue(null, "destination")
        val activatedStr = parser.getAttributeValue(null, "featureActivated")
        val modeActivatedStr = parser.getAttributeValue(null, "modeActivated")
        val nomadicModeInitializedStr = parser.getAttributeValue(null, "nomadicModeInitialized")

        val activated = "true" == activatedStr
        val modeActivated = "true" == modeActivatedStr
        val nomadicModeInitialized = "true" == nomadicModeInitializedStr

        val status = NomadicStatus()
        status.destination = destinationStr
        status.featureActivated = activated
        status.modeActivated = modeActivated
        status.nomadicModeInitialized = nomadicModeInitialized
        nomadicStatus = status
    }

    /**
     * Entered from parseParticipants while the parser is on a participant start tag. It collects
     * the text of role, endpointTel and endpointIm children, and a repeated child overwrites the
     * earlier value. One Participant is appended per participant element.
     */
    fun parseParticipant(parser: XmlPullParser) {
        try {
            var elemName = parser.name
            var eventType = parser.eventType
            // These locals are new for each call, so values never carry over from one participant
            // to the next.
            var role: String? = null
            var endpointTel: String? = null
            var endpointIm: String? = null

            participant@ while (eventType != XmlPullParser.Event.END_DOCUMENT) {
                if (elemName != null && elemName.isNotEmpty()) {
                    if (eventType != XmlPullParser.Event.END_ELEMENT) {
                        when (elemName) {
                            "role" -> role = parser.nextText()
                            "endpointTel" -> endpointTel = parser.nextText()
                            "endpointIm" -> endpointIm = parser.nextText()
                        }
                    } else if (elemName == "participant") {
                        break@participant
                    }
                }
                parser.next()
                elemName = parser.name
                eventType = parser.eventType
            }
            // Runs once the participant end tag is reached or the document ends; throws
            // NullPointerException if callInfo is null, and only the two parser
            // exceptions are caught here.
            callInfo!!.participants.add(Participant(role, endpointTel, endpointIm, null))
        } catch (e: XmlPullParserException) {
            Logger.warn("CallServiceExtension", "Participant; XmlPullParserException " + e.message)
        } catch (e: IOException) {
            Logger.warn("CallServiceExtension", "Participant; IOException " + e.message)
        }
    }

    /**
     * Delegates each participant start tag under a participants element and stops at the
     * participants end tag. Its own exceptions are logged here, so parseConferenced keeps scanning
     * with whatever parser position remains.
     */
    fun parseParticipants(parser: XmlPullParser) {
        try {
            var elemName = parser.name
            var eventType = parser.eventType

            participants@ while (eventType != XmlPullParser.Event.END_DOCUMENT) {
                if (elemName != null && elemName.isNotEmpty()) {
                    if (eventType != XmlPullParser.Event.END_ELEMENT) {
                        // Process start tags here only
                        if (elemName == "participant") {
                            // parseParticipant returns with the parser on the participant end tag.
                            // That name is not "participants", so the loop goes on to the next
                            // sibling.
                            parseParticipant(parser)
                        }
                    } else if (elemName == "participants") {
                        break@participants
                    }
                }
                parser.next()
                elemName = parser.name
                eventType = parser.eventType
            }
        } catch (e: XmlPullParserException) {
            Logger.warn("CallServiceExtension", "Participants; XmlPullParserException " + e.message)
        } catch (e: IOException) {
            Logger.warn("CallServiceExtension", "Participants; IOException " + e.message)
        }
    }

    /**
     * Reached only through the provider, which calls it while the parser is on a party start tag
     * and only when callInfo is set. It turns the party's attributes into a Contact and copies the
     * contact's display name into callInfo according to the role attribute.
     */
    fun parseParty(parser: XmlPullParser) {
        val callDraft = callInfo
        var elemName: String?
        var eventType: XmlPullParser.Event

        try {
            elemName = parser.name
            eventType = parser.eventType

            idendity@ while (eventType != XmlPullParser.Event.END_DOCUMENT) {
                if (elemName != null && elemName.isNotEmpty()) {
                    if (eventType != XmlPullParser.Event.END_ELEMENT) {
                        if (elemName == "party") {
                            val contact = Contact()
                            contact.lastName = parser.getAttributeValue(null, "lastName")
                            contact.firstName = parser.getAttributeValue(null, "firstName")
                            contact.displayName = parser.getAttributeValue(null, "displayName")
                            // The number attribute is stored as a work phone number on the
                            // temporary contact, and the contact is discarded once the name has
                            // been read.
                            contact.addPhoneNumber(PhoneNumber(parser.getAttributeValue(null, "number"), PhoneNumber.PhoneNumberType.WORK))

                            val role = parser.getAttributeValue(null, "role")
                            // Only the roles "called" and "calledGroup" change callInfo; any other
                            // role, or a missing one, leaves it as it was.
                            if (role != null) {
                                if (role == "called") {
                                    // callDraft is non-null here on the provider path because of
                                    // the callInfo check before the call.
                                    callDraft!!.calledName = contact.getDisplayName("")
                                } else if (role == "calledGroup") {
                                    callDraft!!.calledGroupName = contact.getDisplayName("")
                                }
                            }
                        }
                    } else if (elemName == "party") {
                        // The scan ends with the parser on the party end tag, so the provider
                        // resumes after the party element.
                        break@idendity
                    }
                }
                parser.next()
                elemName = parser.name
                eventType = parser.eventType
            }
        } catch (e: XmlPullParserException) {
            Logger.warn("CallServiceExtension", "Identity; XmlPullParserException " + e.message)
        } catch (e: IOException) {
            Logger.warn("CallServiceExtension", "Identity; IOException " + e.message)
        }
    }

    /**
     * Runs after parseCallAttributes on the callSubject tag and scans its children until the
     * callSubject end tag. The provider loop then continues from that end tag instead of
     * re-entering the children.
     */
    fun parseCallSubject(parser: XmlPullParser) {
        try {
            var elemName = parser.name
            var eventType = parser.eventType

            callSubject@ while (eventType != XmlPullParser.Event.END_DOCUMENT) {
                if (elemName != null && elemName.isNotEmpty()) {
                    if (eventType != XmlPullParser.Event.END_ELEMENT) {
                        val callDraft = callInfo
                        if (elemName == "subject" && callDraft != null) {
                            parser.nextText()
                        }
                    } else if (elemName == "callSubject") {
                        break@callSubject
                    }
                }
                parser.next()
                elemName = parser.name
                eventType = parser.eventType
            }
        } catch (e: XmlPullParserException) {
            Logger.warn("CallServiceExtension", "CallSubject; XmlPullParserException " + e.message)
        } catch (e: IOException) {
            Logger.warn("CallServiceExtension", "CallSubject; IOException " + e.message)
        }
    }

    /**
     * Handles transferCall using attributes only, and does not move the parser. It marks the cause
     * as TRANSFERRED and takes the session id, replaced call and new endpoint from
     * transfer-specific attribute names.
     */
    fun parseTransferred(parser: XmlPullParser) {
        val callDraft = callInfo

        if (callDraft != null) {
            callDraft.cause = CallCause.TRANSFERRED
        }
        if (callDraft != null) {
            parser.getAttributeValue(null, "globalCallId")
        }
        if (callDraft != null) {
            parser.getAttributeValue(null, "correlatorData")
        }

        val newCallId = parser.getAttributeValue(null, "newCallId")

        // Unlike parseCallAttributes, an empty newCallId is still applied here. Example:
        // newCallId="" sets sessionId to "", while an absent attribute leaves sessionId unchanged.
        if (newCallId != null && callDraft != null) {
            callDraft.sessionId = newCallId
        }

        if (callDraft != null) {
            // activeCallId is the call replaced by the transfer, as the primary old call id of
            // parseConferenced.
            callDraft.addedByCallId = parser.getAttributeValue(null, "activeCallId")
        }

        val newEndpointTel = parser.getAttributeValue(null, "newEndpointTel")
        val newEndpointIm = parser.getAttributeValue(null, "newEndpointIm")

        // The new endpoint becomes a participant only when newEndpointTel is non-empty, the same
        // rule parseCallAttributes applies to endpointTel.
        if (newEndpointTel != null && newEndpointTel.isNotEmpty()) {
            if (callDraft != null) {
                callDraft.participants.add(Participant(null, newEndpointTel, newEndpointIm, null))
            }
        }

        if (callDraft != null) {
            // deviceType is overwritten with null when the attribute is absent.
            callDraft.deviceType = parser.getAttributeValue(null, "deviceType")
        }
    }

    /**
     * Reads the unread count from the voiceMessagesCounters attribute, where parseMessaging reads
     * element text. Both write voiceMessageCounter, so whichever element comes later in the stanza
     * decides the value.
     */
    fun parseVoiceMessages(parser: XmlPullParser) {
        try {
            var elemName = parser.name
            var eventType = parser.eventType

            voiceMessages@ while (eventType != XmlPullParser.Event.END_DOCUMENT) {
                if (elemName != null && elemName.isNotEmpty()) {
                    if (eventType != XmlPullParser.Event.END_ELEMENT) {
                        if (elemName == "voiceMessagesCounters") {
                            // Example: unreadVoiceMessages="3" sets the counter to 3, while "" or
                            // a missing attribute leaves the -1 preset by the provider.
                            val countStr = parser.getAttributeValue(null, "unreadVoiceMessages")
                            if (countStr != null && countStr.isNotEmpty()) {
                                // Non-numeric text, like empty or missing, is skipped.
                                countStr.toIntOrNull()?.let { voiceMessageCounter = it }
                            }
                        }
                    } else {
                        // Stops at the first end tag, whatever its name
                        break@voiceMessages
                    }
                }
                parser.next()
                elemName = parser.name
                eventType = parser.eventType
            }
        } catch (e: XmlPullParserException) {
            Logger.warn("CallServiceExtension", "CallSubject; XmlPullParserException " + e.message)
        } catch (e: IOException) {
            Logger.warn("CallServiceExtension", "CallSubject; IOException " + e.message)
        }
    }

    override fun getElementName(): String {
        // Returns the companion constant, the same name the provider's loop uses to find the end
        // of the extension.
        return ELEMENT
    }

    override fun getNamespace(): String {
        return NAMESPACE
    }

    override fun toXML(enclosingNamespace: XmlEnvironment): CharSequence {
        // Returns empty text, so none of the parsed fields are written back into XML.
        return ""
    }

    /**
     * This class is responsible for parsing incoming `CallServiceExtension` instances.
     */
    class Provider : ExtensionElementProvider<CallServiceExtension>() {

        /**
         * Builds one extension from the parser's current position and returns when the callservice
         * end tag or the end of the document is reached. Start tags that are not listed are passed
         * over, so the loop also visits the children of handled elements unless a helper has
         * already consumed them.
         */
        fun parseCallService(parser: XmlPullParser): CallServiceExtension {
            val result = CallServiceExtension()
            // -1 marks the counter as not updated by this event. A stanza without messaging or
            // voiceMessages therefore reports -1, and its voiceMessageWaiting stays "".
            result.voiceMessageCounter = -1
            result.voiceMessageWaiting = ""

            try {
                var elemName = parser.name
                var eventType = parser.eventType

                // Each pass looks only at the parser's current event, and helpers that scan nested
                // content return with the parser on an end tag, so the next() at the bottom never
                // skips a sibling start tag.
                event@ while (eventType != XmlPullParser.Event.END_DOCUMENT) {
                    if (elemName != null && elemName.isNotEmpty()) {
                        if (eventType != XmlPullParser.Event.END_ELEMENT) {
                            // Process start tags here only
                            when (elemName) {
                                "originated" -> {
                                    // originated maps to RINGING_OUTGOING, initiated to DIALING,
                                    // failed to IDLE and established to ACTIVE. Each one replaces
                                    // any callInfo set by an earlier event in the same stanza.
                                    val tempCallDraft = CallDraft()
                                    tempCallDraft.state = CallState.RINGING_OUTGOING
                                    result.callInfo = tempCallDraft
                                    result.parseCallAttributes(parser)
                                }
                                "initiated" -> {
                                    val tempCallDraft = CallDraft()
                                    tempCallDraft.state = CallState.DIALING
                                    result.callInfo = tempCallDraft
                                    result.parseCallAttributes(parser)
                                }
                                "failed" -> {
                                    val tempCallDraft = CallDraft()
                                    tempCallDraft.state = CallState.IDLE
                                    result.callInfo = tempCallDraft
                                    result.parseCallAttributes(parser)
                                }
                                "delivered" -> {
                                    val tempCallDraft = CallDraft()
                                    // The type attribute must be exactly "outgoing" or "incoming";
                                    // any other value, or none, gives IDLE.
                                    if ("outgoing" == parser.getAttributeValue(null, "type")) {
                                        tempCallDraft.state = CallState.RINGING_OUTGOING
                                    } else if ("incoming" == parser.getAttributeValue(null, "type")) {
                                        tempCallDraft.state = CallState.RINGING_INCOMING
                                    } else {
                                        tempCallDraft.state = CallState.IDLE
                                    }
                                    result.callInfo = tempCallDraft
                                    result.parseCallAttributes(parser)
                                }
                                "established" -> {
                                    val tempCallDraft = CallDraft()
                                    tempCallDraft.state = CallState.ACTIVE
                                    result.callInfo = tempCallDraft
                                    result.parseCallAttributes(parser)
                                }
                                "queued" -> {
                                    val tempCallDraft = CallDraft()
                                    // queued chooses its state with the same type rule as
                                    // delivered.
                                    if ("outgoing" == parser.getAttributeValue(null, "type")) {
                                        tempCallDraft.state = CallState.RINGING_OUTGOING
                                    } else if ("incoming" == parser.getAttributeValue(null, "type")) {
                                        tempCallDraft.state = CallState.RINGING_INCOMING
                                    } else {
                                        tempCallDraft.state = CallState.IDLE
                                    }
                                    result.callInfo = tempCallDraft
                                    result.parseCallAttributes(parser)
                                }
                                "conferenced" -> {
                                    val tempCallDraft = CallDraft()
                                    tempCallDraft.state = CallState.ACTIVE
                                    result.callInfo = tempCallDraft
                                    // parseConferenced consumes the whole conferenced element, so
                                    // its child tags are not dispatched again by this loop.
                                    result.parseConferenced(parser)
                                }
                                "transferCall" -> {
                                    val tempCallDraft = CallDraft()
                                    // deviceStatus LCI_CONNECTED gives ACTIVE, both LCI_ALERTING
                                    // and LCI_QUEUED give RINGING_INCOMING, and any other value or
                                    // a missing one gives IDLE.
                                    tempCallDraft.state = if ("LCI_CONNECTED" == parser.getAttributeValue(null, "deviceStatus")) {
                                        CallState.ACTIVE
                                    } else if ("LCI_ALERTING" == parser.getAttributeValue(null, "deviceStatus")) {
                                        CallState.RINGING_INCOMING
                                    } else if ("LCI_QUEUED" == parser.getAttributeValue(null, "deviceStatus")) {
                                        CallState.RINGING_INCOMING
                                    } else {
                                        CallState.IDLE
                                    }
                                    result.callInfo = tempCallDraft
                                    result.parseTransferred(parser)
                                }
                                "connectionCleared" -> {
                                    val tempCallDraft = CallDraft()
                                    // connectionCleared and diverted both map to RELEASING, and
                                    // retrieveCall and holdCall map to ACTIVE and HELD.
                                    tempCallDraft.state = CallState.RELEASING
                                    result.callInfo = tempCallDraft
                                    result.parseCallAttributes(parser)
                                }
                                "callSubject" -> {
                                    val tempCallDraft = CallDraft()
                                    tempCallDraft.state = CallState.RINGING_INCOMING
                                    result.callInfo = tempCallDraft
                                    result.parseCallAttributes(parser)
                                    // parseCallAttributes must run first, because it reads
                                    // attributes of the current tag, and parseCallSubject then
                                    // moves the parser away from that tag.
                                    result.parseCallSubject(parser)
                                }
                                "retrieveCall" -> {
                                    val tempCallDraft = CallDraft()
                                    tempCallDraft.state = CallState.ACTIVE
                                    result.callInfo = tempCallDraft
                                    result.parseCallAttributes(parser)
                                }
                                "holdCall" -> {
                                    val tempCallDraft = CallDraft()
                                    tempCallDraft.state = CallState.HELD
                                    result.callInfo = tempCallDraft
                                    result.parseCallAttributes(parser)
                                }
                                "diverted" -> {
                                    val tempCallDraft = CallDraft()
                                    tempCallDraft.state = CallState.RELEASING
                                    result.callInfo = tempCallDraft
                                    result.parseCallAttributes(parser)
                                }
                                "updateCall" -> if ((Infrastructure.InstanceHolder.getInstance().capabilities as CapabilitiesManager).hasFeature("TELEPHONY_PHONE_BOOK")) {
                                    val tempCallDraft = CallDraft()
                                    tempCallDraft.state = CallState.UNKNOWN
                                    result.callInfo = tempCallDraft
                                    result.parseCallAttributes(parser)
                                    // The attributes are read before parseIdentity moves the
                                    // parser off the updateCall tag.
                                    result.parseIdentity(parser)
                                }
                                "updateParty" -> if ((Infrastructure.InstanceHolder.getInstance().capabilities as CapabilitiesManager).hasFeature("TELEPHONY_PHONE_BOOK")) {
                                    val tempCallDraft = CallDraft()
                                    tempCallDraft.state = CallState.UNKNOWN
                                    result.callInfo = tempCallDraft
                                    result.parseCallAttributes(parser)
                                }
                                "nomadicStatus" -> result.parseNomadicStatus(parser)
                                "forwarded" -> result.parseForwarded(parser)
                                "messaging" -> result.parseMessaging(parser)
                                "voiceMessages" -> result.parseVoiceMessages(parser)
                                "party" -> if (result.callInfo != null) {
                                    // A party that arrives before any call event in the stanza is
                                    // skipped.
                                    result.parseParty(parser)
                                }
                                "dynamicState" -> {
                                    // Each flag is set only when its attribute is non-empty, and
                                    // otherwise stays null. toBoolean ignores case, so "TRUE"
                                    // gives true and "yes" gives false.
                                    val inHuntingGroup = parser.getAttributeValue(null, "inHuntingGroup")
                                    val secretIdentity = parser.getAttributeValue(null, "secretIdentity")
                                    val ringingActivated = parser.getAttributeValue(null, "ringingActivated")
                                    if (inHuntingGroup != null && inHuntingGroup.isNotEmpty()) {
                                        result.inHuntingGroup = inHuntingGroup.toBoolean()
                                    }
                                    if (secretIdentity != null && secretIdentity.isNotEmpty()) {
                                        result.secretIdentity = secretIdentity.toBoolean()
                                    }
                                    if (ringingActivated != null && ringingActivated.isNotEmpty()) {
                                        result.ringingActivated = ringingActivated.toBoolean()
                                    }
                                }
                                else -> {
                                }
                            }
                        } else if (elemName == "callservice") {
                            // Stops on the callservice end tag, leaving the parser there for the
                            // caller.
                            break@event
                        }
                    }
                    parser.next()
                    elemName = parser.name
                    eventType = parser.eventType
                }

            } catch (e: XmlPullParserException) {
                // A parser error ends the scan early, but the fields filled before it are kept in
                // the returned result.
                Logger.warn("CallServiceExtension", "Callservice; XmlPullParserException " + e.message)
            } catch (e: IOException) {
                Logger.warn("CallServiceExtension", "Callservice; IOException " + e.message)
            }
            return result
        }

        override fun parse(parser: XmlPullParser, initialDepth: Int, environment: XmlEnvironment): CallServiceExtension {
            // initialDepth and environment are not used; the end of the element is found only by
            // the callservice end tag name.
            return parseCallService(parser)
        }
    }

    companion object {
        /** Namespace of the packet extension.  */
        const val NAMESPACE = "urn:xmpp:pbxagent:callservice:1"
        /**
         * Must equal the end tag name that parseCallService checks for.
         */
        const val ELEMENT = "callservice"
    }
}
