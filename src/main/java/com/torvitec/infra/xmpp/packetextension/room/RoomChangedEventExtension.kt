/*
 * Captures the with attribute of an incoming changed element in the jabber:iq:notification
 * namespace as contact. The Provider reads it from the start tag. toXML returns an empty string,
 * so serialization writes nothing.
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
 * Room changed extension
 */
class RoomChangedEventExtension(val contact: String) : ExtensionElement {
    companion object {
        const val ELEMENT = "changed"
        const val NAMESPACE = "jabber:iq:notification"
    }

    override fun getElementName(): String {
        return ELEMENT
    }

    override fun getNamespace(): String {
        return NAMESPACE
    }

    override fun toXML(xmlEnvironment: XmlEnvironment): CharSequence {
        return ""
    }

    class Provider : ExtensionElementProvider<ExtensionElement?>() {
        @Throws(XmlPullParserException::class, IOException::class)
        override fun parse(
            parser: XmlPullParser,
            initialDepth: Int,
            xmlEnvironment: XmlEnvironment
        ): ExtensionElement {
           // The attribute is read on the start tag, where attributes are available; <changed
           // with='room1'/> gives contact room1.
           val contact = parser.getAttributeValue("", "with")

            parser.next() // step past the start tag
            // For an empty changed element, the step above lands on its end tag.
            return RoomChangedEventExtension(contact!!)
        }
    }
}
