/*
 * Reads the text of a recording element into a RecordingState. Provider.parse moves forward from
 * the current event and converts the element text through RecordingState.fromLabel. It wraps the
 * result in a RecordAudioExtension whose name and namespace come from the companion constants.
 */
package com.torvitec.infra.xmpp.packetextension.conference

import app.telephony.RecordingState
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParser.Event.END_DOCUMENT
import org.jivesoftware.smack.xml.XmlPullParser.Event.END_ELEMENT

class RecordAudioExtension(val recordingType: RecordingState) : ExtensionElement {
    override fun getElementName(): String = ELEMENT

    override fun getNamespace(): String = NAMESPACE

    /**
     * Returns an empty string, so this element writes nothing when serialized.
     */
    override fun toXML(xmlEnvironment: XmlEnvironment): CharSequence = ""

    class Provider : ExtensionElementProvider<RecordAudioExtension>() {
        override fun parse(
            parser: XmlPullParser,
            initialDepth: Int,
            xmlEnvironment: XmlEnvironment
        ): RecordAudioExtension {
            // Stays UNDEFINED if no recording element is reached before the document ends.
            var recordingType = RecordingState.UNDEFINED
            var name = parser.name
            var eventType = parser.eventType

            while (eventType != END_DOCUMENT) {
                // Any event that has no name, is an end tag, or is not named recording just
                // advances the parser. nextText therefore runs only while the parser is on the
                // recording element.
                if (name.isNullOrEmpty() || eventType == END_ELEMENT || ELEMENT != name) {
                    parser.next()
                } else {
                    val type = parser.nextText()
                    recordingType = RecordingState.fromLabel(type)
                }
                name = parser.name
                eventType = parser.eventType
                // After nextText the parser sits on the recording end tag. This check then ends
                // the loop, so exactly one value is read; for example, a recording element whose
                // text is "x" yields fromLabel("x").
                if (!name.isNullOrEmpty() && name == ELEMENT && eventType == END_ELEMENT) {
                    break
                }
            }

            return RecordAudioExtension(recordingType)
        }
    }

    companion object {
        const val NAMESPACE = "jabber:iq:recordingP2P"
        const val ELEMENT = "recording"
    }
}
