/*
 * Signals a change to the calling line identity options; the element carries no data, so both
 * parsing and serializing are empty.
 */
package com.torvitec.infra.xmpp.packetextension.telephony

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser

/**
 * Tells that the user's calling line identity options changed ("cli" element). Receive only.
 */
class CliExtension : ExtensionElement {

    override fun getNamespace(): String = NAMESPACE

    override fun getElementName(): String = ELEMENT

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence = ""

    companion object {
        const val ELEMENT = "cli"
        const val NAMESPACE = "urn:xmpp:rvcp:userConfiguration:1"
    }

    class Provider : ExtensionElementProvider<CliExtension>() {
        /**
         * Reads nothing, because the element's presence is the whole message; a bare instance is
         * returned and the parser is left where it was.
         */
        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment?): CliExtension {
            val extension = CliExtension()
            return extension
        }
    }
}
