/*
 * Top of a nested chain of parsers: webinar, then stage, then actors, then actor. At each level
 * the code scans to its child's start tag, passes the same parser to the child's provider, and
 * continues from the child's closing tag. The result holds only the last stage found. toXML writes
 * nothing, so the chain only reads incoming data.
 */
package com.torvitec.infra.xmpp.packetextension.webinar

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParser.Event

class WebinarExtension (internal val stage: StageExtension?) : ExtensionElement {

    override fun getNamespace(): String = NAMESPACE

    override fun getElementName(): String = ELEMENT

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence {
        return ""
    }

    class Provider: ExtensionElementProvider<WebinarExtension>() {

        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment?): WebinarExtension {
            return parseWebinar(parser)
        }

        companion object {
            internal fun parseWebinar(parser: XmlPullParser) : WebinarExtension {
                var extention: StageExtension? = null

                var elemName = parser.name
                var eventType = parser.eventType
                while (eventType != Event.END_DOCUMENT) {
                    // Only a start tag can match here, because the stage parser consumes events up
                    // to and including its own closing tag.
                    if (elemName != null && elemName.isNotEmpty() && StageExtension.ELEMENT == elemName) {
                        val stageProvider = StageExtension.Provider()
                        // A later stage element would replace an earlier one.
                        extention = stageProvider.parse(parser,  0, null)
                    }
                    parser.next()
                    elemName = parser.name
                    eventType = parser.eventType
                    // The scan ends on the closing webinar tag, or at the end of the document if
                    // that tag never appears.
                    if (elemName != null && elemName.isNotEmpty() && elemName == ELEMENT && eventType == Event.END_ELEMENT) {
                        break
                    }
                }
                // A webinar element without a stage child gives a null stage.
                return WebinarExtension(extention)
            }
        }
    }

    companion object {
        internal const val ELEMENT = "webinar"
        internal const val NAMESPACE = "jabber:client"
    }
}
