/*
 * Models a retransmission element in the jabber:iq:notification namespace whose only data is a
 * source attribute. toXML writes it as an empty element. The nested Provider rebuilds it from the
 * source attribute of the start tag the parser is on.
 */
package com.torvitec.infra.xmpp.packetextension.retransmission

import java.io.IOException
import org.jivesoftware.smack.packet.Element
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.util.XmlStringBuilder
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParserException

/**
 * Retransmission extension
 */
class RetransmissionExtension(val source: String) : ExtensionElement {
    companion object {
        const val ELEMENT = "retransmission"
        const val NAMESPACE = "jabber:iq:notification"
    }

    override fun getElementName(): String {
        return ELEMENT
    }

    override fun getNamespace(): String {
        return NAMESPACE
    }

    override fun toXML(xmlEnvironment: XmlEnvironment): CharSequence {
        // A source of feed yields <retransmission xmlns='jabber:iq:notification' source='feed'/>.
        val xml = XmlStringBuilder(this)
        xml.attribute("source", source)
        xml.closeEmptyElement()
        return xml
    }

    class Provider : ExtensionElementProvider<ExtensionElement>() {
        @Throws(XmlPullParserException::class, IOException::class)
        override fun parse(
            parser: XmlPullParser,
            initialDepth: Int,
            xmlEnvironment: XmlEnvironment
        ): ExtensionElement {
            // This must run while the parser is on the retransmission start tag, because
            // attributes can only be read there.
            val source = parser.getAttributeValue("", "source")
            parser.next() // step past the start tag
            return RetransmissionExtension(source!!)
        }
    }
}
