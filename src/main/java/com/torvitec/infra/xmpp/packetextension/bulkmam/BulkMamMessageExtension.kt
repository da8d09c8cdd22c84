/*
 * Parses a results element that bundles several archived-message result elements into one
 * extension. The Provider scans forward through the parser and hands each result element to
 * Smack's MamResultProvider. It collects the parsed elements in arrival order and wraps the list
 * in a new BulkMamMessageExtension. Scanning stops at the closing results tag or at the end of the
 * document.
 */
package com.torvitec.infra.xmpp.packetextension.bulkmam

import java.io.IOException
import org.jivesoftware.smack.packet.Element
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.parsing.SmackParsingException
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParserException
import org.jivesoftware.smackx.mam.provider.MamResultProvider

/**
 * messages keeps the parsed result elements in the order they appeared in the stanza.
 */
class BulkMamMessageExtension(val messages: ArrayList<Element>) : ExtensionElement {

    companion object {
        const val NAMESPACE = "urn:xmpp:mam:1:bulk"
        const val ELEMENT = "results"
    }

    override fun getNamespace(): String {
        return NAMESPACE
    }

    override fun getElementName(): String {
        return ELEMENT
    }

    override fun toXML(xmlEnvironment: XmlEnvironment): CharSequence {
        return ""
    }

    class Provider : ExtensionElementProvider<ExtensionElement>() {
        /**
         * Unlike the alert parser, failures here are not caught and propagate to Smack's parsing
         * code.
         */
        @Throws(IOException::class, SmackParsingException::class, XmlPullParserException::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlDescriptor: XmlEnvironment): ExtensionElement {
            // Starts from the parser's current event; the opening results tag itself matches
            // neither check and is skipped.
            var name = parser.name;
            var eventType = parser.eventType

            val messages = ArrayList<Element>()

            while (eventType != XmlPullParser.Event.END_DOCUMENT) {
                if (name != null && name.isNotEmpty()) {
                    // The name is compared regardless of event type. MamResultProvider consumes
                    // the whole result element, leaving the parser on its end tag, so the next()
                    // below moves past it.
                    if ("result" == name) {

                        // Parse mam result
                        val result = MamResultProvider().parse(parser)
                        // Add in list
                        messages.add(result)
                    }
                }

                parser.next()
                name = parser.name
                eventType = parser.eventType

                // Only the closing results tag ends the loop; the closing tags of nested elements,
                // including result, do not.
                if (name != null && name.isNotEmpty()) {
                    if (name == ELEMENT) {
                        if (eventType == XmlPullParser.Event.END_ELEMENT) {
                            break
                        }
                    }
                }
            }
            // If no result children were seen, the extension holds an empty list rather than null.
            return BulkMamMessageExtension(messages)

        }
    }
}
