/*
 * Reads the supervisionsettings element in the jabber:iq:configuration namespace into an object
 * holding one nullable flag. The nested Provider starts at the element's start tag and walks
 * forward, taking the text of the disableSupervisionCallNotificationsOnMobiles child. It stops at
 * the matching closing tag or at the end of the document. Parser and I/O errors are logged, not
 * thrown, so parse returns an object in every case, possibly with the flag still unset.
 */
package com.torvitec.infra.xmpp.packetextension.telephony

import java.io.IOException

import logging.Logger

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParserException

class SupervisionSettingsExtension : ExtensionElement {

    /**
     * Null means the child element was not parsed; otherwise it holds the parsed value.
     */
    var disableCallNotificationsOnMobiles: Boolean? = null

    override fun getNamespace(): String {
        return NAMESPACE
    }

    override fun getElementName(): String {
        return ELEMENT
    }

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence {
        return ""
    }

    class Provider : ExtensionElementProvider<SupervisionSettingsExtension>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment): SupervisionSettingsExtension {

            val supervisionSettings = SupervisionSettingsExtension()
            try {
                var tag = parser.name
                var eventType = parser.eventType
                while (eventType !== XmlPullParser.Event.END_DOCUMENT) {
                    // Only named start tags are matched; end tags and events without a name fall
                    // through to the advance step.
                    if (!tag.isNullOrEmpty() && eventType !== XmlPullParser.Event.END_ELEMENT) {
                        when (tag) {
                            "disableSupervisionCallNotificationsOnMobiles" -> {
                                // nextText reads the element's text and moves past it; toBoolean
                                // yields true only for "true" in any letter case, so "1" or "yes"
                                // give false.
                                supervisionSettings.disableCallNotificationsOnMobiles = parser.nextText().toBoolean()
                            }
                        }
                    }
                    parser.next()
                    tag = parser.name
                    eventType = parser.eventType
                    // stop at the closing tag of this element
                    if (!tag.isNullOrEmpty() &&
                            tag == ELEMENT &&
                            eventType === XmlPullParser.Event.END_ELEMENT) {
                        break
                    }
                }
            } catch (exc: XmlPullParserException) {
                Logger.warn("SupervisionSettingsExtension", "personalRoutines; XmlPullParserException " + exc.message)
            } catch (exc: IOException) {
                Logger.warn("SupervisionSettingsExtension", "personalRoutines; IOException " + exc.message)
            }
            return supervisionSettings
        }
    }

    companion object {
        const val NAMESPACE = "jabber:iq:configuration"
        const val ELEMENT = "supervisionsettings"
    }
}
