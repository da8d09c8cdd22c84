/*
 * Turns an XML extension into an AcdAgentExtension by walking pull-parser events from the parser's
 * current position. A "status" element fills agentStatus from its attributes, and the closing
 * "acdagent" tag ends parsing. Parser and I/O errors are logged rather than thrown, and whatever
 * was filled in so far is returned.
 */
package app.manager

import com.torvitec.infra.xmpp.packetextension.telephony.AcdAgentExtension
import java.io.IOException
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParser.Event
import org.jivesoftware.smack.xml.XmlPullParserException
import rest.telephony.hybrid.AcdAgentStatus
import app.prefs.LogUtils

class AcdAgentExtensionProvider : ExtensionElementProvider<AcdAgentExtension>() {
    override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment?): AcdAgentExtension {

        var acdAgent = AcdAgentExtension()
        try {

            var tag: String? = parser.getName()
            var eventType: Event = parser.getEventType()

            while (eventType!= Event.END_DOCUMENT) {

                // Events with no element name, such as text, are passed over without being looked
                // at.
                if (tag != null && tag.length != 0) {
                    if (eventType != Event.END_ELEMENT) {
                        // passwordPresence is true only for the exact string "true", so a missing
                        // or differently cased attribute gives false.
                        if (tag == "status") {
                            acdAgent.agentStatus = AcdAgentStatus(
                                parser.getAttributeValue(null, "currentGroupId"),
                                AcdAgentStatus.AgentState.fromValue(parser.getAttributeValue(null, "state")),
                                parser.getAttributeValue(null, "agentId"),
                                ("true" == parser.getAttributeValue(null, "passwordPresence")),
                                parser.getAttributeValue(null, "reason")
                            )
                        }
                    } else if (tag == "acdagent") {
                        // Returning here leaves the parser on the closing acdagent tag instead of
                        // reading past it.
                        return acdAgent
                    }
                }
                parser.next()
                // Name and event type are read again after each advance because both describe the
                // new position.
                tag = parser.getName()
                eventType = parser.getEventType()
            }
        } catch (ex: XmlPullParserException) {
            LogUtils.logWithTag("XmlPullParserException ", ex.message, "AcdAgentExtension")
        } catch (e: IOException) {
            LogUtils.logWithTag("IOException ", e.message, "AcdAgentExtension")
        }

        // Reached after a caught exception or at end of document without a closing acdagent tag;
        // agentStatus may then still be unset.
        return acdAgent
    }
}
