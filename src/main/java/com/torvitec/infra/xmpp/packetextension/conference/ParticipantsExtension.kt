/*
 * Collects participant entries from XML. parseParticipants moves forward from the current event
 * and hands each participant tag to ConferenceParticipantExtension.parse. It stops at the closing
 * tag named by getElementName, which subclasses override so they can reuse the same loop.
 */
package com.torvitec.infra.xmpp.packetextension.conference

import org.jivesoftware.smack.xml.XmlPullParser

open class ParticipantsExtension {

    open fun getElementName(): String = ELEMENT

    fun parseParticipants(parser: XmlPullParser): ArrayList<ConferenceParticipantExtension> {
        val participants = arrayListOf<ConferenceParticipantExtension>()
        var name = parser.name
        var eventType = parser.eventType
        while (eventType != XmlPullParser.Event.END_DOCUMENT) {

            if (!name.isNullOrEmpty() && name == "participant") {
                val participant = ConferenceParticipantExtension()
                participant.parse(parser)
                participants.add(participant)
            }

            parser.next()
            name = parser.name
            eventType = parser.eventType

            if (!name.isNullOrEmpty() && name == getElementName() && eventType == XmlPullParser.Event.END_ELEMENT) {
                break
            }
        }
        // The list is empty when no participant tag appears before the closing tag or the end of
        // the document.
        return participants
    }

    companion object {
        const val ELEMENT = "participants"
    }
}
