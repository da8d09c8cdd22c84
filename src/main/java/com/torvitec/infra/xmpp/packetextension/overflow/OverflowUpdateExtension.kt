/*
 * Parses a PBX agent notification about call overflow into a single flag. The Provider walks
 * parser events from the element's start tag to the matching end tag of
 * overflowOnSubscriberUpdated. It sets overflowUpdated on the returned object when a non-end event
 * named overflowUpdated appears along the way. Parser and IO errors are logged and not rethrown,
 * so the caller still receives an extension holding whatever was seen before the error.
 */
package com.torvitec.infra.xmpp.packetextension.overflow

import java.io.IOException
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParserException
import app.prefs.LogUtils

/**
 *
 * Class representing the extension that is sent by PBX agent when the call overflow is updated.
 *
 */
class OverflowUpdateExtension : ExtensionElement {
    /**
     * True when an overflowUpdated element was found while parsing.
     */
    var overflowUpdated = false

    override fun getNamespace(): String {
        return NAMESPACE
    }

    override fun getElementName(): String {
        return ELEMENT
    }

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence {
        return ""
    }

    /**
     * Provider
     */
    class Provider : ExtensionElementProvider<OverflowUpdateExtension>() {
        override fun parse(parser: XmlPullParser,  initialDepth: Int,  xmlEnvironment: XmlEnvironment?): OverflowUpdateExtension {
            // Created before the try block so that a caught error still returns this instance,
            // with the flag false unless it was already set.
            val packetExtension = OverflowUpdateExtension()
            var finished = false
            var resource: String? = null
            try {
                var eventType: XmlPullParser.Event = parser.getEventType()
                resource = parser.getName()
                while (!finished) {
                    if (eventType === XmlPullParser.Event.END_DOCUMENT) {
                        break
                    }
                    if (resource != null && resource.length != 0) {
                        // End events are skipped, so only the opening tag of overflowUpdated sets
                        // the flag; a repeated child just sets it again.
                        if (eventType !== XmlPullParser.Event.END_ELEMENT) {
                            if (resource.equals("overflowUpdated")) {
                                packetExtension.overflowUpdated = true
                            }
                        }
                    }
                    parser.next()
                    resource = parser.getName()
                    eventType = parser.getEventType()
                    // Only the end tag of the outer element stops the loop; end of input instead
                    // breaks out at the top of the next pass.
                    if (resource != null && resource.length != 0 && resource.equals(ELEMENT)) {
                        if (eventType === XmlPullParser.Event.END_ELEMENT) {
                            finished = true
                        }
                    }
                }
            } catch (e: XmlPullParserException) {
                LogUtils.logWithTag("Telephony; XmlPullParserException ", e.message, "OverflowUpdateExtension")
            } catch (e: IOException) {
                LogUtils.logWithTag("Telephony; IOException ", e.message, "OverflowUpdateExtension")
            }
            return packetExtension
        }
    }

    companion object {

        /**
         * The integer is joined by string concatenation, so the namespace ends in ':1'.
         */
        const val NAMESPACE = "urn:xmpp:pbxagent:overflowOnSubscriberUpdated:" + 1
        const val ELEMENT = "overflowOnSubscriberUpdated"
    }
}
