/*
 * Turns an incoming conference-info element (namespace jabber:iq:conference:2) into a single
 * ConferenceInfoExtension. The result carries the room id, action, conference state, participant
 * lists, talkers, silents, publishers, raise-hands, webinar data and several ids and labels. The
 * nested Provider makes one pass over the pull parser, from the opening tag to the matching end
 * tag, and keeps one local variable per constructor parameter. Each recognised child has its own
 * branch. A branch either reads the element's text or runs a nested loop that consumes every event
 * up to the child's own end tag, so nested elements with shared names such as user-id and date
 * never reach the top-level branches. When the closing tag or the end of the document is reached,
 * the locals go to the constructor; elements that never appeared keep their null, empty or default
 * values.
 */
package com.torvitec.infra.xmpp.packetextension.conference

import app.telephony.RecordingState
import java.util.Date
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser

/**
 * Every parameter except roomId and action is defaulted, so a message carrying only a few children
 * still builds. Lists are null when their container element was absent, while a present but empty
 * talkers, silents, removed-participants or raise-hands container yields an empty list. date holds
 * the milliseconds returned by parseTimestampMillis and stays 0 when no usable top-level date
 * element came.
 */
class ConferenceInfoExtension(
    val roomId: String,
    val action: String?,
    val conferenceState: ConferenceStateExtension? = null,
    val participants: List<com.torvitec.infra.xmpp.packetextension.conference.ConferenceParticipantExtension>? = null,
    val addedParticipants: List<com.torvitec.infra.xmpp.packetextension.conference.ConferenceParticipantExtension>? = null,
    val updatedParticipants: List<com.torvitec.infra.xmpp.packetextension.conference.ConferenceParticipantExtension>? = null,
    val removedParticipantIds: List<String>? = null,
    val talkers: List<com.torvitec.infra.xmpp.packetextension.conference.TalkerExtension>? = null,
    val silents: List<com.torvitec.infra.xmpp.packetextension.conference.SilentExtension>? = null,
    val addedPublishers: ConferenceAddedPublishersExtension? = null,
    val removedPublishers: ConferenceRemovedPublishersExtension? = null,
    val publishers: List<com.torvitec.infra.xmpp.packetextension.conference.ConferencePublisherExtension>? = null,
    val sessionInfoState: String = "",
    val participant: com.torvitec.infra.xmpp.packetextension.conference.ConferenceParticipantExtension? = null,
    val recordingType: app.telephony.RecordingState = app.telephony.RecordingState.UNDEFINED,
    // Accepted but not stored.
    recordingUserId: String? = null,
    val serviceId: String? = null,
    val serviceType: String? = null,
    val askedBy: String? = null,
    val webinar: com.torvitec.infra.xmpp.packetextension.webinar.WebinarExtension? = null,
    val userId: String? = null,
    val date: Long = 0,
    val raiseHands: List<conference.RaiseHand>? = null
) : ExtensionElement {

    override fun getElementName(): String {
        return ELEMENT
    }

    override fun getNamespace(): String {
        return NAMESPACE
    }

    override fun toXML(xmlEnvironment: XmlEnvironment): CharSequence {
        return ""
    }

    // Reads the whole conference-info element, up to its end tag, in a single pass.
    class Provider : ExtensionElementProvider<com.torvitec.infra.xmpp.packetextension.conference.ConferenceInfoExtension>() {
        /**
         * Expects the parser to sit on the conference-info start tag, because the first pass
         * dispatches on the current parser.name and that is where the action attribute is read.
         * Returns when the loop stops on the first END_ELEMENT named conference-info or at
         * END_DOCUMENT, leaving the parser on that event.
         */
        override fun parse(
            parser: XmlPullParser,
            initialDepth: Int,
            xmlEnvironment: XmlEnvironment
        ): com.torvitec.infra.xmpp.packetextension.conference.ConferenceInfoExtension {
            // Each local stays at the default set here unless its element appears; roomId and
            // sessionInfo therefore come back as empty strings when missing.
            var roomId: String = ""
            var action: String = ""
            var conferenceState: ConferenceStateExtension? = null
            var participants: List<com.torvitec.infra.xmpp.packetextension.conference.ConferenceParticipantExtension>? = null
            var addedParticipants: List<com.torvitec.infra.xmpp.packetextension.conference.ConferenceParticipantExtension>? =
                null
            var updatedParticipants: List<com.torvitec.infra.xmpp.packetextension.conference.ConferenceParticipantExtension>? =
                null
            var removedParticipantIds: ArrayList<String>? = null
            var talkers: ArrayList<com.torvitec.infra.xmpp.packetextension.conference.TalkerExtension>? = null
            var silents: ArrayList<com.torvitec.infra.xmpp.packetextension.conference.SilentExtension>? = null
            var addedPublishers: ConferenceAddedPublishersExtension? = null
            var removedPublishers: ConferenceRemovedPublishersExtension? = null
            var publishers: ArrayList<com.torvitec.infra.xmpp.packetextension.conference.ConferencePublisherExtension>? =
                null
            var sessionInfo: String = ""
            var participant: com.torvitec.infra.xmpp.packetextension.conference.ConferenceParticipantExtension? = null
            // Replaced only by a top-level record element; the recording-state inside
            // conference-state goes into conferenceState instead.
            var recordingType: app.telephony.RecordingState = app.telephony.RecordingState.UNDEFINED
            var recordingUserId: String? = null
            var serviceId: String? = null
            var serviceType: String? = null
            var askedBy: String? = null
            var webinar: com.torvitec.infra.xmpp.packetextension.webinar.WebinarExtension? = null
            var userId: String? = null
            // Left at 0 when the top-level date element is missing or empty.
            var date: Long = 0
            var raiseHands: ArrayList<conference.RaiseHand>? = null
            // Starts from the current event rather than calling next() first, so the opening
            // conference-info tag is itself dispatched.
            var tag = parser.name
            var eventType = parser.eventType
            // END_DOCUMENT ends the loop on truncated input; normally the break on the closing
            // conference-info tag ends it.
            while (eventType != XmlPullParser.Event.END_DOCUMENT) {
                // Events without a name are skipped. Matching looks only at the name, not the
                // event type, so each branch has to leave the parser on or past its own end tag
                // before the shared next() below.
                if (tag != null && tag.isNotEmpty()) {
                    // An element not listed here is simply stepped into by the shared next(), so
                    // its children are still matched by name at this level; for example, a user-id
                    // inside an unknown wrapper would set userId.
                    when (tag) {
                        ConferenceAddedPublishersExtension.ELEMENT -> {
                            // A present added-publishers element always yields a non-null
                            // extension, even with no publisher children.
                            addedPublishers =
                                com.torvitec.infra.xmpp.packetextension.conference.ConferenceAddedPublishersExtension()
                            // The nested loop begins on the added-publishers start tag, which does
                            // not match publisher, and walks forward until the matching end tag.
                            var subtag = parser.name
                            var subeventType = parser.eventType
                            while (subeventType != XmlPullParser.Event.END_DOCUMENT) {
                                if (subtag != null && subtag.isNotEmpty() && "publisher" == subtag) {
                                    val publisherExtension =
                                        com.torvitec.infra.xmpp.packetextension.conference.ConferencePublisherExtension()
                                    // parseContent reads one publisher; the result is appended in
                                    // document order.
                                    publisherExtension.parseContent(parser)
                                    (addedPublishers.publishers as ArrayList).add(publisherExtension)
                                }
                                // After the loop breaks on the added-publishers END_ELEMENT, the
                                // outer next() moves past it.
                                parser.next()

                                subtag = parser.name
                                subeventType = parser.eventType
                                if (subtag != null && subtag.isNotEmpty()) {
                                    if (subtag == ConferenceAddedPublishersExtension.ELEMENT
                                        && subeventType == XmlPullParser.Event.END_ELEMENT
                                    ) break
                                }

                            }
                        }
                        "raise-hands" -> {
                            val          raiseHandsExtension = com.torvitec.infra.xmpp.packetextension.conference.RaiseHandsExtension()
                            // Non-null once the element appears, so an empty raise-hands container
                            // gives an empty list.
                            raiseHands = ArrayList<conference.RaiseHand>()
                            var subtag = parser.name
                            var subeventType = parser.eventType
                            while (subeventType != XmlPullParser.Event.END_DOCUMENT) {
                                // Each raise-hand element runs an innermost loop that picks up
                                // user-id and date until the raise-hand end tag.
                                if (subtag != null && subtag.isNotEmpty() && "raise-hand" == subtag) {
                                    val raiseHandExtension = com.torvitec.infra.xmpp.packetextension.conference.RaiseHandExtension()
                                    var subsubtag = parser.name
                                    var subsubeventType = parser.eventType
                                    while (subsubeventType != XmlPullParser.Event.END_DOCUMENT) {
                                        if (subsubtag == "user-id") {
                                            // A null text becomes an empty participant id.
                                            raiseHandExtension.participantId = parser.nextText() ?: ""
                                        } else if (subsubtag == "date") {
                                            val str = parser.nextText()
                                            // An empty or missing date leaves the timestamp at
                                            // whatever RaiseHandExtension starts with.
                                            if (!str.isNullOrEmpty()) {
                                                raiseHandExtension.timestamp =
                                                    app.util.DateTimeUtil.parseTimestampMillis(str)
                                            }
                                        }
                                        parser.next()
                                        subsubtag = parser.name
                                        subsubeventType = parser.eventType
                                        // Stops on the raise-hand end tag, so the entry is
                                        // complete before it is added.
                                        if (subsubtag != null && subsubtag == "raise-hand"
                                            && subsubeventType == XmlPullParser.Event.END_ELEMENT
                                        ) break
                                    }
                                    // The millisecond timestamp becomes a java.util.Date; for
                                    // example 1000 gives one second after the epoch.
                                    raiseHands.add(
                                        conference.RaiseHand(
                                            raiseHandExtension.participantId,
                                            Date(raiseHandExtension.timestamp)
                                        )
                                    )
                                }
                                // Steps past the raise-hand end tag; the check below stops the
                                // loop on the raise-hands end tag.
                                parser.next()

                                subtag = parser.name
                                subeventType = parser.eventType
                                if (subtag != null && subtag == "raise-hands"
                                    && subeventType == XmlPullParser.Event.END_ELEMENT
                                ) break
                            }
                        }
                        "participants" -> participants =
                            com.torvitec.infra.xmpp.packetextension.conference.ParticipantsExtension().parseParticipants(
                                parser
                            )
                        "updated-participants" -> updatedParticipants =
                            UpdatedParticipantsExtension().parseParticipants(parser)
                        "service-id" -> serviceId = parser.nextText()
                        "talkers" -> {
                            val talkersExtension =
                                com.torvitec.infra.xmpp.packetextension.conference.TalkersExtension()
                            // Non-null once the element appears, so an empty talkers container
                            // yields an empty list rather than null.
                            talkers = ArrayList()


                            var subtag = parser.name
                            var subeventType = parser.eventType
                            while (subeventType != XmlPullParser.Event.END_DOCUMENT) {
                                // Each talker element runs its own loop over user-id and
                                // talking-time until the talker end tag.
                                if (subtag != null && subtag.isNotEmpty() && "talker" == subtag) {
                                    val talker =
                                        com.torvitec.infra.xmpp.packetextension.conference.TalkerExtension()

                                    var subsubtag = parser.name
                                    var subsubeventType = parser.eventType
                                    while (subsubeventType != XmlPullParser.Event.END_DOCUMENT) {
                                        if (subsubtag == "user-id") {
                                            val text = parser.nextText()
                                            // An empty user-id does not overwrite participantId.
                                            if (text != null && text.isNotEmpty()) {
                                                talker.participantId = text
                                            }
                                        } else if (subsubtag == "talking-time") {
                                            // talking-time is stored in level: "12" gives 12,
                                            // while "abc" is logged and leaves level unchanged,
                                            // because only NumberFormatException is caught.
                                            val text = parser.nextText()
                                            try {
                                                talker.level = text!!.toInt()
                                            } catch (ex: NumberFormatException) {
                                                app.prefs.LogUtils.logWithTag(
                                                    ">parse: talking time is not a number : ",
                                                    text,
                                                    "TalkerExtension"
                                                )
                                            }

                                        }

                                        parser.next()
                                        subsubtag = parser.name
                                        subsubeventType = parser.eventType
                                        // Stops on the talker end tag before the talker is
                                        // appended.
                                        if (subsubtag != null && subsubtag == "talker"
                                            && subsubeventType == XmlPullParser.Event.END_ELEMENT
                                        ) break
                                    }
                                    // Talkers are kept in document order, one per talker element.
                                    talkers.add(talker)
                                }
                                parser.next()

                                subtag = parser.name
                                subeventType = parser.eventType
                                if (subtag != null && subtag.isNotEmpty()) {
                                    // Stops on the talkers end tag; the outer next() steps past
                                    // it.
                                    if (subtag == "talkers"
                                        && subeventType == XmlPullParser.Event.END_ELEMENT
                                    ) break
                                }
                            }
                        }
                        "recording-user-id" -> recordingUserId = parser.nextText()
                        "record" -> {
                            // The label is mapped through RecordingState.fromLabel; what an
                            // unknown label yields is up to that method.
                            val type = parser.nextText()
                            recordingType = RecordingState.fromLabel(type)
                        }

                        "session-info" -> sessionInfo = parser.nextText()
                        "asked-by" -> askedBy = parser.nextText()
                        "user-id" -> userId = parser.nextText()

                        "date" -> {
                            // Only the top-level date lands here; the raise-hand dates are
                            // consumed by their own loop.
                            val str = parser.nextText()
                            if (!str.isNullOrEmpty()) {
                                date =
                                    app.util.DateTimeUtil.parseTimestampMillis(str)
                            }
                        }

                        // Runs on the opening tag during the first pass. action comes from the
                        // action attribute and falls back to event: <conference-info event="x">
                        // gives "x", and a tag with neither gives "".
                        ConferenceInfoExtension.ELEMENT -> {
                            action = parser.getAttributeValue(null, "action") ?: ""
                            if (action.isEmpty()) action =
                                parser.getAttributeValue(null, "event") ?: ""
                        }
                        "conference-state" -> {
                            // A present conference-state element always yields a non-null state
                            // object.
                            conferenceState =
                                com.torvitec.infra.xmpp.packetextension.conference.ConferenceStateExtension()

                            // Consumes every event up to the conference-state end tag, so its
                            // children never reach the top-level branches.
                            var subtag = parser.name
                            var subeventType = parser.eventType
                            while (subeventType != XmlPullParser.Event.END_DOCUMENT) {
                                if (subtag != null && subtag.isNotEmpty()) {

                                    when (subtag) {
                                        "active" -> {
                                            // Only the exact text "true" marks the conference
                                            // active; "True", "1" or an empty element give false.
                                            val type = parser.nextText()
                                            conferenceState.active =
                                                type != null && type.isNotEmpty() && type == "true"
                                        }
                                        "recording-user-id" -> parser.nextText()
                                        "locked-by", "unlocked-by" -> {
                                            val type = parser.nextText()
                                            type?.length
                                        }
                                        "lock" -> {

                                            val type = parser.nextText()
                                            if (!type.isNullOrEmpty()) {
                                                type == "true"
                                            } else false

                                        }
                                        "recording-state" -> {
                                            // The recording state is mapped through the same
                                            // fromLabel lookup as the top-level record element.
                                            val type = parser.nextText()
                                            conferenceState.state =
                                                RecordingState.fromLabel(type)
                                        }
                                    }
                                }

                                // Stops on the conference-state end tag; the outer next() then
                                // moves past it.
                                parser.next()
                                subtag = parser.name
                                subeventType = parser.eventType
                                if (subtag != null && subtag.isNotEmpty()) {
                                    if ("conference-state" == subtag
                                        && subeventType == XmlPullParser.Event.END_ELEMENT
                                    ) break
                                }
                            }
                        }
                        "service-type" -> serviceType = parser.nextText()
                        "removed-participants" -> {
                            val removedParticipantsExtension =
                                com.torvitec.infra.xmpp.packetextension.conference.RemovedParticipantsExtension()
                            // user-id and phone-number children share this single list in document
                            // order, and empty ones are skipped;
                            // <user-id>a</user-id><phone-number>123</phone-number><user-id/>
                            // yields [a, 123].
                            removedParticipantIds = ArrayList()

                            var subtag = parser.name
                            var subeventType = parser.eventType
                            while (subeventType != XmlPullParser.Event.END_DOCUMENT) {
                                if (subtag != null && subtag.isNotEmpty()) {
                                    when (subtag) {
                                        "user-id", "phone-number" -> {
                                            val tagValue = parser.nextText()
                                            if (tagValue != null && tagValue.isNotEmpty())
                                                removedParticipantIds.add(tagValue)
                                        }
                                        else -> {
                                        }
                                    }
                                }
                                // Loops until the removed-participants end tag; other child names
                                // are passed over.
                                parser.next()
                                subtag = parser.name
                                subeventType = parser.eventType
                                if (subtag != null && subtag.isNotEmpty()) {
                                    if (subtag == "removed-participants"
                                        && subeventType == XmlPullParser.Event.END_ELEMENT
                                    ) break
                                }
                            }
                        }
                        ConferenceParticipantExtension.ELEMENT -> {
                            participant =
                                com.torvitec.infra.xmpp.packetextension.conference.ConferenceParticipantExtension()
                            // ConferenceParticipantExtension.parse consumes the element up to the
                            // participant end tag, so that participant's user-id and other
                            // children do not reach the top-level branches.
                            participant.parse(parser)
                        }
                        "removed-publishers" -> {
                            // A present removed-publishers element always yields a non-null
                            // extension, even with no publisher children.
                            removedPublishers =
                                com.torvitec.infra.xmpp.packetextension.conference.ConferenceRemovedPublishersExtension()
                            var subtag = parser.name
                            var subeventType = parser.eventType
                            while (subeventType != XmlPullParser.Event.END_DOCUMENT) {
                                if (subtag != null && subtag.isNotEmpty() && "publisher" == subtag) {
                                    val publisherExtension =
                                        com.torvitec.infra.xmpp.packetextension.conference.ConferencePublisherExtension()
                                    // The cast below requires the removedPublishers list of
                                    // ConferenceRemovedPublishersExtension to be an ArrayList at
                                    // runtime; any other list type throws ClassCastException.
                                    publisherExtension.parseContent(parser)
                                    (removedPublishers.removedPublishers as ArrayList).add(
                                        publisherExtension
                                    )
                                }

                                parser.next()
                                subtag = parser.name
                                subeventType = parser.eventType

                                if (subtag != null && subtag.isNotEmpty()) {
                                    // Stops on the removed-publishers end tag.
                                    if (subtag == "removed-publishers"
                                        && subeventType == XmlPullParser.Event.END_ELEMENT
                                    ) break
                                }
                            }
                        }
                        AddedParticipantsExtension.ELEMENT -> addedParticipants =
                            com.torvitec.infra.xmpp.packetextension.conference.AddedParticipantsExtension().parseParticipants(
                                parser
                            )
                        "webinar" -> {
                            val provider = com.torvitec.infra.xmpp.packetextension.webinar.WebinarExtension.Provider()
                            // The whole webinar element goes to WebinarExtension.Provider, with
                            // the current depth and a null environment.
                            webinar = provider.parse(parser, parser.depth, null)
                        }
                        "room-id" -> roomId = parser.nextText()
                        "publishers" -> {
                            // Publishers are collected into a ConferencePublishersExtension's list
                            // in document order.
                            val conferencePublishersExtension =
                                com.torvitec.infra.xmpp.packetextension.conference.ConferencePublishersExtension()
                            var subtag = parser.name
                            var subeventType = parser.eventType
                            while (subeventType != XmlPullParser.Event.END_DOCUMENT) {
                                if (subtag != null && subtag.isNotEmpty() && "publisher" == subtag) {
                                    val publisherExtension =
                                        com.torvitec.infra.xmpp.packetextension.conference.ConferencePublisherExtension()
                                    publisherExtension.parseContent(parser)
                                    conferencePublishersExtension.publishers.add(publisherExtension)
                                }
                                parser.next()

                                subtag = parser.name
                                subeventType = parser.eventType
                                if (subtag != null && subtag.isNotEmpty()) {
                                    if (subtag == "publishers"
                                        && subeventType == XmlPullParser.Event.END_ELEMENT
                                    ) break
                                }
                            }
                            // The list itself is kept, not its wrapper.
                            publishers = conferencePublishersExtension.publishers
                        }
                        "silents" -> {
                            val silentExtension = SilentsExtension()
                            // Non-null once the element appears, mirroring talkers.
                            silents = ArrayList()

                            var subtag = parser.name
                            var subeventType = parser.eventType
                            while (subeventType != XmlPullParser.Event.END_DOCUMENT) {
                                // Silent entries are read like talkers: user-id goes to
                                // participantId, talking-time goes to level, and non-numeric
                                // values are logged under the SilentExtension tag.
                                if (subtag != null && subtag.isNotEmpty() && "silent" == subtag) {
                                    val silent =
                                        com.torvitec.infra.xmpp.packetextension.conference.SilentExtension()

                                    var subsubtag = parser.name
                                    var subsubeventType = parser.eventType
                                    while (subsubeventType != XmlPullParser.Event.END_DOCUMENT) {
                                        if (subsubtag == "user-id") {
                                            val text = parser.nextText()
                                            if (text != null && text.isNotEmpty()) {
                                                silent.participantId = text
                                            }
                                        } else if (subsubtag == "talking-time") {
                                            val text = parser.nextText()
                                            try {
                                                silent.level = text!!.toInt()
                                            } catch (ex: NumberFormatException) {
                                                app.prefs.LogUtils.logWithTag(
                                                    ">parse: talking time is not a number : ",
                                                    text,
                                                    "SilentExtension"
                                                )
                                            }

                                        }

                                        parser.next()
                                        subsubtag = parser.name
                                        subsubeventType = parser.eventType
                                        // Stops on the silent end tag before the entry is
                                        // appended.
                                        if (subsubtag != null && subsubtag == "silent"
                                            && subsubeventType == XmlPullParser.Event.END_ELEMENT
                                        ) break
                                    }
                                    silents.add(silent)
                                }
                                parser.next()

                                subtag = parser.name
                                subeventType = parser.eventType
                                if (subtag != null && subtag.isNotEmpty()) {
                                    // Stops on the silents end tag; the outer next() steps past
                                    // it.
                                    if (subtag == "silents"
                                        && subeventType == XmlPullParser.Event.END_ELEMENT
                                    ) break
                                }
                            }
                        }
                    }
                }
                // Moves past the event just handled or past a branch's end tag. The break below
                // then stops on the closing conference-info tag without dispatching it.
                parser.next()
                tag = parser.name
                eventType = parser.eventType
                if (tag != null && tag.isNotEmpty()) {
                    if (tag == ConferenceInfoExtension.ELEMENT
                        && eventType == XmlPullParser.Event.END_ELEMENT
                    ) break
                }

            }
            // Elements that never appeared leave their locals at the defaults set at the top of
            // the method.
            return ConferenceInfoExtension(
                roomId,
                action,
                conferenceState,
                participants,
                addedParticipants,
                updatedParticipants,
                removedParticipantIds,
                talkers,
                silents,
                addedPublishers,
                removedPublishers,
                publishers,
                sessionInfo,
                participant,
                recordingType,
                recordingUserId,
                serviceId,
                serviceType,
                askedBy,
                webinar,
                userId,
                date,
                raiseHands
            )
        }
    }


    // The parse loop uses ELEMENT twice: to read attributes from the opening tag and to recognise
    // the closing tag.
    companion object {
        const val ELEMENT: String = "conference-info"
        const val NAMESPACE: String = "jabber:iq:conference:2"
    }

}
