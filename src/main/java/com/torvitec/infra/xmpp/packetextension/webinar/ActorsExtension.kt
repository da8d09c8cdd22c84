/*
 * Collects the actors listed inside an actors element. parseActors scans events and hands each
 * actor start tag to a new ActorExtension.Provider. That provider returns on the closing actor
 * tag, and scanning then resumes after it. The scan ends at the closing actors tag or the end of
 * the document, and StageExtension reaches this code through its own provider.
 */
package com.torvitec.infra.xmpp.packetextension.webinar

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParser.Event

class ActorsExtension (internal val actors: ArrayList<ActorExtension>?) : ExtensionElement {

    override fun getNamespace(): String = "jabber:iq:configuration"

    override fun getElementName(): String = ELEMENT

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence {
        return ""
    }

    class Provider: ExtensionElementProvider<ActorsExtension>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment?): ActorsExtension {
            return parseActors(parser)
        }

        companion object {

            fun parseActors(parser: XmlPullParser) : ActorsExtension {
                val actors = arrayListOf<ActorExtension>()

                var elemName = parser.name
                var eventType = parser.eventType
                while (eventType != Event.END_DOCUMENT) {
                    // Each actor element adds one entry in document order, and repeated or
                    // identical actors are all kept.
                    if (elemName != null && elemName.isNotEmpty() && ActorExtension.ELEMENT == elemName) {
                        val loginProvider = ActorExtension.Provider()
                        // The depth and environment arguments are not read by the actor parser; it
                        // works from the parser's current position.
                        val actor = loginProvider.parse(parser, 0,  null)
                        actors.add(actor)
                    }
                    parser.next()
                    elemName = parser.name
                    eventType = parser.eventType
                    if (elemName != null && elemName.isNotEmpty() && elemName == ELEMENT && eventType == Event.END_ELEMENT) {
                        break
                    }
                }
                // An actors element with no actor children gives an empty list, not null.
                return ActorsExtension(actors)
            }
        }
    }

    companion object {
        internal const val ELEMENT = "actors"
    }
}
