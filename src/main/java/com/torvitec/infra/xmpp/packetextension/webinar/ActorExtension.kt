/*
 * Holds one actor read from an actor element: a user id, a type and a master flag. The Provider
 * delegates to parseActor, which steps through events, reads the text of each known child and
 * stops at the closing actor tag or the end of the document. ActorsExtension reaches this parser
 * through a new Provider for each actor. toXML writes nothing, so the class only carries incoming
 * data.
 */
package com.torvitec.infra.xmpp.packetextension.webinar

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParser.Event

class ActorExtension(internal val userId: String?,
                          internal val type: String?,
                          internal val master: Boolean) : ExtensionElement {

    override fun getNamespace(): String = "jabber:iq:configuration"

    override fun getElementName(): String = ELEMENT

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence {
        return ""
    }

    class Provider: ExtensionElementProvider<ActorExtension>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment?): ActorExtension {
            return parseActor(parser)
        }

        companion object {

            internal fun parseActor(parser: XmlPullParser) : ActorExtension {
                var userId: String? = null
                var type: String? = null
                var master = false

                var elemName = parser.name
                var eventType = parser.eventType
                while (eventType != Event.END_DOCUMENT) {
                    // Children are matched by name alone. nextText leaves the parser on that
                    // child's end tag, and the next() below moves past it.
                    if (elemName != null && elemName.isNotEmpty()) {
                        when(elemName) {
                            "user-id" -> userId = parser.nextText()
                            "type" -> type = parser.nextText()
                            "master" -> master = "true" == parser.nextText()
                        }
                    }
                    parser.next()
                    elemName = parser.name
                    eventType = parser.eventType
                    // The loop stops on the closing actor tag, so a caller that resumes with
                    // next() moves past this actor.
                    if (elemName != null && elemName.isNotEmpty() && elemName == ELEMENT && eventType == Event.END_ELEMENT) {
                        break
                    }
                }
                // A user-id or type child that never appeared leaves its field null.
                return ActorExtension(userId, type, master)
            }
        }
    }

    companion object {
        internal const val ELEMENT = "actor"
    }
}
