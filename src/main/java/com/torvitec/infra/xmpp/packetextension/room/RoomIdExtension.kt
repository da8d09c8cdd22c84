/*
 * Recognizes a room-id element in the jabber:client namespace without storing its text. The
 * Provider consumes the element's text so that it finishes on the end tag. toXML returns an empty
 * string, so serialization writes nothing.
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
 * Room id extension
 */
class RoomIdExtension : ExtensionElement {
    companion object {
        const val ELEMENT = "room-id"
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
            // The returned string is dropped; the call matters only because it moves the parser
            // from the room-id start tag to its end tag, where Smack expects parse to stop.
            parser.nextText()!!
            return RoomIdExtension()
        }
    }


}
