/*
 * Wraps the actors list read from a stage element. parseStage scans events until it meets an
 * actors start tag, hands the same parser to ActorsExtension.Provider, and resumes once that call
 * returns on the closing actors tag. Scanning ends at the closing stage tag or the end of the
 * document. WebinarExtension reaches this parser through its own provider.
 */
package com.torvitec.infra.xmpp.packetextension.webinar

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParser.Event

class StageExtension (internal val actors: ActorsExtension?) : ExtensionElement {

    override fun getNamespace(): String = "jabber:iq:configuration"

    override fun getElementName(): String = ELEMENT

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence {
        return ""
    }

    class Provider: ExtensionElementProvider<StageExtension>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment?): StageExtension {
            return parseStage(parser)
        }

        companion object {

            internal fun parseStage(parser: XmlPullParser) : StageExtension {
                var actors: ActorsExtension? = null

                var elemName = parser.name
                var eventType = parser.eventType
                while (eventType != Event.END_DOCUMENT) {
                    if (elemName != null && elemName.isNotEmpty() && ActorsExtension.ELEMENT == elemName) {
                        val actorsProvider = ActorsExtension.Provider()
                        // If a stage held more than one actors element, each would replace the
                        // previous one, so only the last is kept.
                        actors = actorsProvider.parse(parser,  0, null)
                    }
                    parser.next()
                    elemName = parser.name
                    eventType = parser.eventType
                    // Breaking on the closing stage tag lets the webinar parser continue from this
                    // point.
                    if (elemName != null && elemName.isNotEmpty() && elemName == ELEMENT && eventType == Event.END_ELEMENT) {
                        break
                    }
                }
                // A stage without an actors child yields a null actors field.
                return StageExtension(actors)
            }
        }
    }

    companion object {
        internal const val ELEMENT = "stage"
    }
}
