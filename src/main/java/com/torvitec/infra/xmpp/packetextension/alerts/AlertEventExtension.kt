/*
 * Reads a CAP-style alert out of an incoming stanza and copies the text of its known child
 * elements into an AlertData object. Parsing happens in the constructor, and the nested Provider
 * only forwards the parser to it. The init block walks the parser forward one event at a time from
 * wherever it currently sits. It stops at the closing alert tag or at the end of the document.
 * Parser errors are logged rather than thrown, so a failed parse still yields an extension.
 */
package com.torvitec.infra.xmpp.packetextension.alerts

import java.io.IOException
import org.jivesoftware.smack.packet.Element
import alerts.AlertData
import app.prefs.LogUtils
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParserException
import logging.Logger

class AlertEventExtension(parser: XmlPullParser) : ExtensionElement {
    /**
     * Exposed as a plain field so Java callers read alertData directly rather than through a
     * getter.
     */
    @JvmField
    val alertData = AlertData()

    /**
     * Used as the log tag for both Logger and LogUtils calls below.
     */
    private val TAG = "AlertsItemEventsExtension"

    companion object {
        const val ELEMENT = "alert"
        const val NAMESPACE = "http://www.incident.com/cap/1.0"
    }

    override fun getElementName(): String {
        return ELEMENT
    }

    override fun getNamespace(): String {
        return NAMESPACE
    }

    /**
     * Smack calls parse with the parser on the alert start tag; all the reading is done in the
     * constructor.
     */
    class Provider : ExtensionElementProvider<AlertEventExtension>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlDescriptor: XmlEnvironment?): AlertEventExtension {
            return AlertEventExtension(parser)
        }
    }

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence {
        return ""
    }

    /**
     * Runs once per instance, after alertData and TAG are initialised, because property
     * initialisers and init blocks run in declaration order.
     */
    init {
        var name: String?
        var eventType: XmlPullParser.Event
        Logger.i(TAG, ">AlertsItemEventsExtension")

        try {
            // Reads the current position without advancing, so the event the parser is on at entry
            // is examined first; an opening alert tag matches no branch and is simply passed over.
            eventType = parser.eventType
            name = parser.name

            while (eventType != XmlPullParser.Event.END_DOCUMENT) {

                if (name != null && eventType != XmlPullParser.Event.END_ELEMENT) {
                    // Each nextText reads the element's text and leaves the parser on that
                    // element's end tag, so the following next moves past it; names not listed are
                    // ignored. For example, <alert><event>Fire</event></alert> sets event to Fire
                    // and then stops on the closing alert.
                    when (name) {
                        "identifier" -> alertData.identifier = parser.nextText()
                        "event" -> alertData.event = parser.nextText()
                        "expires" -> alertData.expires = parser.nextText()
                        "certainty", "certainly" -> alertData.certainty = parser.nextText()
                        "sender" -> alertData.sender = parser.nextText()
                        "status" -> alertData.status = parser.nextText()
                        "urgency" -> alertData.urgency = parser.nextText()
                        "sent" -> alertData.sent = parser.nextText()
                        "category" -> alertData.category = parser.nextText()
                        "description" -> alertData.description = parser.nextText()
                        "headline" -> alertData.headline = parser.nextText()
                        "scope" -> alertData.scope = parser.nextText()
                        "instruction" -> alertData.instruction = parser.nextText()
                        "contact" -> alertData.contact = parser.nextText()
                        "msgType" -> alertData.msgType = parser.nextText()
                    }
                }

                parser.next()
                name = parser.name
                eventType = parser.eventType

                // The loop ends only on the closing alert tag, leaving the parser positioned on
                // it; a closing tag of any other element does not stop it.
                if (name != null && name.isNotEmpty()) {
                    if (name == ELEMENT) {
                        if (eventType == XmlPullParser.Event.END_ELEMENT) {
                            break
                        }
                    }
                }

            }

            Logger.i(TAG, ">AlertsItemEventsExtension : ${alertData.description}")
        } catch (e: XmlPullParserException) {
            // On a parser or IO failure the loop is abandoned, and alertData keeps whatever fields
            // were filled before the error.
            LogUtils.logWithTag("parseMamStanza; XmlPullParserException ", e.message, TAG)
        } catch (e: IOException) {
            LogUtils.logWithTag("parseMamStanza; IOException ", e.message, TAG)
        }
    }
}
