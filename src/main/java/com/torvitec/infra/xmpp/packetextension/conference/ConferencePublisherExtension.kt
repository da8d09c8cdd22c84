/*
 * Holds one publisher entry read from XML. parseContent moves forward from the parser's current
 * event and copies child element text into the fields. It stops at the closing publisher tag or at
 * the end of the document.
 */
package com.torvitec.infra.xmpp.packetextension.conference

import org.jivesoftware.smack.xml.XmlPullParser

class ConferencePublisherExtension {
    var userId: String? = null
    var mediaType: String? = null
    var simulcast: Boolean = false

    fun parseContent(parser: XmlPullParser) {
        var name = parser.name
        var eventType = parser.eventType
        while (eventType != XmlPullParser.Event.END_DOCUMENT) {

            if (!name.isNullOrEmpty()) {
                // The role and jid-im texts are read only to move past them. simulcast becomes
                // true only for the exact text "true".
                when (name) {
                    "user-id" -> userId = parser.nextText()
                    "media-type" -> mediaType = parser.nextText()
                    "role" -> parser.nextText()
                    "simulcast" -> simulcast = "true" == parser.nextText()
                    "jid-im" -> parser.nextText()
                }
            }
            parser.next()
            name = parser.name
            eventType = parser.eventType
            if (!name.isNullOrEmpty() && name == ELEMENT && eventType == XmlPullParser.Event.END_ELEMENT) {
                break
            }
        }
    }

    companion object {
        const val ELEMENT = "publisher"
    }
}
