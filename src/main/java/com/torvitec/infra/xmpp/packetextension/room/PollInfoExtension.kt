/*
 * Extracts a poll id and a room id from an incoming poll-info element. The Provider creates one
 * instance, walks from the poll-info start tag to its end tag and fills the two mutable fields as
 * matching tags appear. toXML returns an empty string, so only parsing gives the object data.
 */
package com.torvitec.infra.xmpp.packetextension.room

import java.io.IOException
import org.jivesoftware.smack.packet.Element
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParserException

/**
 * Poll info extension
 */
class PollInfoExtension : ExtensionElement {

    /**
     * Both fields start empty and stay empty when the matching attribute or child is absent.
     */
    var roomId = ""
    var pollId = ""

    companion object {
        const val ELEMENT = "poll-info"
        const val NAMESPACE = "urn:xmpp:polling:0"
    }

    override fun getElementName(): String {
        return ELEMENT
    }

    override fun getNamespace(): String {
        return NAMESPACE
    }

    override fun toXML(environment: XmlEnvironment?): CharSequence {
        return ""
    }

    class Provider : ExtensionElementProvider<ExtensionElement?>() {
        @Throws(XmlPullParserException::class, IOException::class)
        override fun parse(
            parser: XmlPullParser,
            initialDepth: Int,
            environment: XmlEnvironment?
        ): ExtensionElement {

            val pollInfoExt = PollInfoExtension()
            var tag = parser.name
            var eventType = parser.eventType

            while (eventType !== XmlPullParser.Event.END_DOCUMENT) {
                // Only start tags reach the when, since nextText and attribute reads need a start
                // tag; children with other names are passed over one event at a time.
                if (tag != null && eventType != XmlPullParser.Event.END_ELEMENT) {
                    when(tag){
                        "poll-info" -> {
                            pollInfoExt.pollId = parser.getAttributeValue("", "id") ?: ""
                            parser.getAttributeValue("", "name")
                        }
                        "creator-name" -> {
                            // nextText moves to the child's end tag, so the next loop step begins
                            // after that child.
                            parser.nextText()
                        }
                        "room-id" -> {
                            // For <poll-info id='p1'><room-id>r9</room-id></poll-info>, pollId
                            // becomes p1 first and then roomId becomes r9.
                            pollInfoExt.roomId = parser.nextText()
                        }
                        "room-name" -> {
                            parser.nextText()
                        }
                    }
                }
                parser.next()
                tag = parser.name
                eventType = parser.eventType
                if (tag != null && !tag.isEmpty()) {
                    if (ELEMENT == tag && eventType === XmlPullParser.Event.END_ELEMENT) {
                        break
                    }
                }
            }

            return pollInfoExt
        }
    }
}
