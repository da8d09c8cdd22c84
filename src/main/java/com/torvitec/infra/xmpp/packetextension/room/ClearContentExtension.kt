/*
 * Holds the list of scope values from an incoming clearcontent element. The nested Provider walks
 * from the current parser position to the clearcontent end tag and collects the text of every
 * scope child in document order. toXML returns an empty string, so this element adds nothing when
 * serialized.
 */
package com.torvitec.infra.xmpp.packetextension.room

import java.io.IOException
import org.jivesoftware.smack.packet.Element
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParserException

/**
 * Content cleared extension
 */
class ClearContentExtension(val scopes: ArrayList<String>) : ExtensionElement {
    companion object {
        const val ELEMENT = "clearcontent"
        const val NAMESPACE = "urn:xmpp:notify:0"
    }

    override fun getElementName(): String {
        return ELEMENT
    }

    override fun getNamespace(): String {
        return NAMESPACE
    }

    override fun toXML(environment: XmlEnvironment?): CharSequence {
        return ""
    }

    class Provider : ExtensionElementProvider<ExtensionElement?>() {
        @Throws(XmlPullParserException::class, IOException::class)
        override fun parse(
            parser: XmlPullParser,
            initialDepth: Int,
            environment: XmlEnvironment?
        ): ExtensionElement {
            var tag = parser.name
            var event : XmlPullParser.Event = parser.eventType
            val scopes = ArrayList<String>()

            while (event !== XmlPullParser.Event.END_DOCUMENT) {

                // Skipping end tags keeps nextText from being called on a closing scope tag, since
                // nextText only works from a start tag.
                if (tag != null && event != XmlPullParser.Event.END_ELEMENT) {
                    if (tag == "scope") {
                        // nextText leaves the parser on the scope end tag, so
                        // <clearcontent><scope>a</scope><scope>b</scope></clearcontent> gives [a,
                        // b]; duplicate values are kept.
                        val txt = parser.nextText()
                        scopes.add(txt)
                    }
                }
                parser.next()
                tag = parser.name
                event = parser.eventType
                if (tag != null && !tag.isEmpty()) {
                    if (tag == ELEMENT && event == XmlPullParser.Event.END_ELEMENT) {
                        break
                    }
                }
            }

            return ClearContentExtension(scopes)
        }
    }
}
