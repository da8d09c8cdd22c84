/*
 * Recognizes a poll-id element in the jabber:client namespace without keeping its value. The
 * Provider reads the element text only to move the parser to the poll-id end tag. toXML returns an
 * empty string.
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
 * Poll id extension
 */
class PollIdExtension : ExtensionElement {
    companion object {
        const val ELEMENT = "poll-id"
        const val NAMESPACE = "jabber:client"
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
            // Smack expects a provider to return with the parser on the end tag of the element it
            // was given, and nextText reaches that tag for an element that holds only text.
            parser.nextText()!!
            return PollIdExtension()
        }
    }
}
