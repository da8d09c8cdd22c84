/*
 * Provides the shared base and parsing driver for incoming extensions in the
 * jabber:iq:configuration namespace. Provider creates an instance of a given subclass and walks
 * the XML events from the extension's start element. For every named event that is not an end tag,
 * it copies the root's action attribute once and passes the element name to parseChild, which each
 * subclass overrides to pick out the elements it knows. The walk stops at the end tag bearing the
 * extension's own element name or at document end. Instances are only read from XML; they
 * serialize to nothing.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import logging.Logger
import java.io.IOException
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParserException
import app.prefs.LogUtils

abstract class ManagementExtension : ExtensionElement {
    // optional "action" attribute of the extension's root element
    var action: String? = null

    /**
     * This is final and returns nothing, so no subclass can write itself back to XML.
     */
    final override fun toXML(xmlEnvironment: XmlEnvironment): CharSequence {
        return ""
    }

    override fun getNamespace(): String {
        return NAMESPACE
    }

    companion object {
        private val TAG = "AbstractManagementExtension"

        const val NAMESPACE = "jabber:iq:configuration"

        /**
         * Walks forward from the parser's current event and returns, in document order, the text
         * of each element named elementName. It stops after the end tag of nodeName or at document
         * end.
         */
        fun collectElementTexts(parser: XmlPullParser, nodeName: String, elementName: String): ArrayList<String> {
            val ret = ArrayList<String>()

            var name: String? = parser.name
            var eventType = parser.eventType

            while (eventType != XmlPullParser.Event.END_DOCUMENT) {
                if (name != null && name.isNotEmpty()) {
                    if (eventType != XmlPullParser.Event.END_ELEMENT) {
                        if (elementName == name) {
                            // nextText leaves the parser on this element's end tag. The following
                            // next() then moves past that tag rather than reading the text again.
                            val text = parser.nextText()
                            ret.add(text)

                        }
                    }
                }
                parser.next()
                name = parser.name
                eventType = parser.eventType

                // no need to check if document finished (END_DOCUMENT event will be catched upper)
                if (name != null && name.isNotEmpty()) {
                    if (name == nodeName && eventType == XmlPullParser.Event.END_ELEMENT) {
                        break
                    }
                }
            }

            return ret
        }

    }

    /**
     * Called for every named event that is not an end tag, including the extension's own root
     * element. The default ignores all of them.
     */
    open fun parseChild(parser: XmlPullParser, elementName: String) { }

    /**
     * Extension provider
     */
    class Provider<T : ManagementExtension>(private val elementClass: Class<T>) : ExtensionElementProvider<ManagementExtension>() {
        override fun parse(parser: XmlPullParser, depth: Int, xmlEnvironment: XmlEnvironment): ManagementExtension {
            // T needs a no-argument constructor. Any failure here happens outside the try block,
            // so the catches below do not handle it.
            val extension: T = elementClass.getDeclaredConstructor().newInstance()
            try {
                var name: String? = parser.name
                var eventType = parser.eventType
                // parsing stops at the END_ELEMENT of the extension's own element
                while (eventType != XmlPullParser.Event.END_DOCUMENT) {
                    if (name != null && name.isNotEmpty()) {
                        if (eventType != XmlPullParser.Event.END_ELEMENT) {
                            if (name == extension.elementName) {
                                // Only the first root element that actually carries an action sets
                                // it. Later ones cannot overwrite it.
                                if (extension.action == null) {
                                    extension.action = parser.getAttributeValue("", "action")
                                }
                            }

                            // This also runs for the root, after action is set, so a subclass can
                            // use action while handling the root.
                            extension.parseChild(parser, name)
                        }
                    }
                    parser.next()
                    name = parser.name
                    eventType = parser.eventType

                    // no need to check if document finished (END_DOCUMENT event will be catched upper)
                    if (name != null && name.isNotEmpty()) {
                        // Any end tag with the root's name ends the walk, including one from a
                        // nested element of the same name.
                        if (name == extension.elementName && eventType == XmlPullParser.Event.END_ELEMENT) {
                            Logger.i(TAG, "received END_TAG reached")
                            break
                        }
                    }
                }
            } catch (e: XmlPullParserException) {
                // On a parse or read error, the partly filled extension is still returned.
                LogUtils.logWithTag("parseMamStanza; XmlPullParserException ", e.message, TAG)
            } catch (e: IOException) {
                LogUtils.logWithTag("parseMamStanza; IOException ", e.message, TAG)
            }

            return extension
        }
    }

}
