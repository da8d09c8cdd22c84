/*
 * Parses the media pillar's reply into an IQ that holds only the text of a status child. The
 * Provider starts on the opening mediapillar tag and steps through events until that element's
 * closing tag, storing the text of any status element it passes. Parse and IO errors are logged,
 * and the partly filled object is still returned.
 */
package com.torvitec.infra.xmpp.packetextension.mediapillar

import java.io.IOException
import logging.Logger
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.IqData
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.IqProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParserException

/**
 * Response sent back by a media pillar, reporting the status of a register request.
 */
class MediaPillarRegisterStatusIQ(elementName: String?, namespace: String?) : IQ(elementName, namespace), ExtensionElement {
    /**
     * Null until the Provider meets a status element; if there are several, the last one read
     * wins.
     */
    var status: String? = null

    companion object {
        const val ELEMENT = "mediapillar"
        const val NAMESPACE = "urn:xmpp:janus:1"
    }

    class Provider : IqProvider<IQ>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int, iqData: IqData, xmlEnvironment: XmlEnvironment): IQ {
            val mediaPillarRegisterStatusIQ = MediaPillarRegisterStatusIQ(ELEMENT, NAMESPACE)
            try {
                // Steps off the opening mediapillar tag so the loop starts at its first child or
                // text.
                parser.next()
                var name = parser.getName()
                var eventType = parser.getEventType()
                // Read until the closing mediapillar element
                while (name.isNullOrEmpty() || !name.equals(ELEMENT, ignoreCase = true) || eventType !== XmlPullParser.Event.END_ELEMENT) {
                    // Text events have no name, so only a start tag named exactly status matches,
                    // while mediapillar is matched ignoring case; nextText leaves the parser on
                    // the status end tag, which the next call passes.
                    if (!name.isNullOrEmpty() && eventType !== XmlPullParser.Event.END_ELEMENT && "status" == name) {
                        mediaPillarRegisterStatusIQ.status = parser.nextText()
                    }
                    parser.next()
                    name = parser.getName()
                    eventType = parser.getEventType()
                }
                return mediaPillarRegisterStatusIQ
            } catch (e: XmlPullParserException) {
                Logger.error("MediaPillarRegisterStatusIQ", "CallLogIQResult : XmlPullParserException " + e.message)
            } catch (e: IOException) {
                Logger.error("MediaPillarRegisterStatusIQ", "CallLogIQResult : IOException " + e.message)
            }

            return mediaPillarRegisterStatusIQ
        }
    }

    /**
     * Adds nothing to the child element, so status is not written out when this IQ is serialized.
     */
    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        return xml
    }
}
