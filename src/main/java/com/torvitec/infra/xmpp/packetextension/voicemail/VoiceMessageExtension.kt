/*
 * Marker extension whose presence alone is the information. The provider returns a new empty
 * instance without reading anything, and toXML writes nothing.
 */
package com.torvitec.infra.xmpp.packetextension.voicemail

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser

class VoiceMessageExtension : ExtensionElement {

    override fun getNamespace(): String = NAMESPACE

    override fun getElementName(): String = ELEMENT

    override fun toXML(xmlEnvironment: XmlEnvironment): CharSequence {
        // Returning an empty string means attaching this extension adds no XML to an outgoing
        // stanza.
        return ""
    }

    class Provider: ExtensionElementProvider<VoiceMessageExtension>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment): VoiceMessageExtension {
            // The parser is left at the position it was handed, and no attributes or children are
            // read.
            return VoiceMessageExtension()

        }
    }

    companion object {

        const val ELEMENT = "voicemessage"
        const val NAMESPACE = "http://jabber.org/protocol/voicemessage"
    }
}
