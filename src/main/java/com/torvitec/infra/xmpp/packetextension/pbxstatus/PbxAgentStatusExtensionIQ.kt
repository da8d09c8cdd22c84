/*
 * Models the PBX agent status reply in the urn:xmpp:pbxagent:monitoring:1 namespace. Its Provider
 * scans the stanza for version and features children and splits the version text into a version
 * string and two PBX type flags. It then builds a new IQ from these values, which callers can
 * still change through the setters. getIQChildElementBuilder adds no child content, so the fields
 * carry data only from parsing or from the constructor.
 */
package com.torvitec.infra.xmpp.packetextension.pbxstatus

import java.io.IOException
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.IqData
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.IqProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParserException

class PbxAgentStatusExtensionIQ(version: String, oxe: Boolean, oxo: Boolean, features: java.util.ArrayList<String?>?) : IQ(PbxAgentStatusExtensionIQ.ELEMENT, PbxAgentStatusExtensionIQ.NAMESPACE) {

    var version: String? = version
        get() = field
        set(value) {field = value}

    var oxe = oxe
        get() = field
        set(value) {field = value}

    var oxo = oxo
        get() = field
        set(value) {field = value}

    var features: ArrayList<String?>? = features
        get() = field
        set(value) {field = value}

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        return xml
    }

    /**
     * Provider
     */
    class Provider : IqProvider<PbxAgentStatusExtensionIQ>() {
        @Throws(XmlPullParserException::class, IOException::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int, iQData: IqData, xmlEnvironment: XmlEnvironment): PbxAgentStatusExtensionIQ {
            var finished = false
            var value: String? = ""
            // Defaults apply when no version child has text: an empty version and both flags
            // false; the feature list stays empty when no features child has text.
            var version: String = ""
            var oxe = false
            var oxo = false
            var feature: String? = null
            val features: ArrayList<String?> = ArrayList()
            var eventType: XmlPullParser.Event = parser.getEventType()
            var tagName: String? = parser.getName()
            while (!finished) {
                if (eventType === XmlPullParser.Event.END_DOCUMENT) {
                    break
                }
                if (tagName != null && tagName.length != 0) {
                    if (tagName.equals("version")) {
                        // nextText reads the element's text and leaves the parser on its end tag,
                        // so the next call below moves past version instead of reading it again.
                        value = parser.nextText()
                        if (value != null && value.length != 0) {
                            // The version text is "<version>/<pbx type>"
                            val parts = value.split("/")
                            // For example '5.1/OXE' gives version '5.1', oxe true and oxo false;
                            // the comparison is case sensitive, so 'oxe' sets neither flag.
                            version = parts[0]
                            oxe = parts[1].equals("OXE", false)
                            oxo = parts[1].equals("OXO", false)
                        }
                    } else if (tagName.equals("features")) {
                        feature = parser.nextText()
                        if (feature != null && feature.length != 0) {
                            // Each features element with text adds one entry in document order,
                            // duplicates kept; empty texts are dropped.
                            features.add(feature)
                        }
                    }
                }
                parser.next()
                tagName = parser.getName()
                eventType = parser.getEventType()
                // The loop ends at the end tag of pbxagentstatus, or at end of input, which is
                // checked at the top of the loop.
                if (tagName != null && tagName.length != 0 && tagName.equals(ELEMENT)) {
                    if (eventType === XmlPullParser.Event.END_ELEMENT) {
                        finished = true
                    }
                }
            }
            return  PbxAgentStatusExtensionIQ(version, oxe, oxo, features)
        }
    }

    companion object {

        val NAMESPACE = "urn:xmpp:pbxagent:monitoring:" + 1
        val ELEMENT = "pbxagentstatus"
    }
}
