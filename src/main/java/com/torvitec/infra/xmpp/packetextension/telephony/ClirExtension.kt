/*
 * Reads the calling line identity restriction flag from the clir element's active attribute; toXML
 * writes nothing, so the element only travels inbound.
 */
package com.torvitec.infra.xmpp.packetextension.telephony

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser

/**
 * The user's calling line identity restriction ("clir" element): active when the number is withheld. Receive only.
 */
class ClirExtension : ExtensionElement {
    var active: Boolean = false

    override fun getNamespace(): String = NAMESPACE

    override fun getElementName(): String = ELEMENT

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence = ""

    companion object {
        const val ELEMENT = "clir"
        const val NAMESPACE = "urn:xmpp:rvcp:userConfiguration:1"
    }

    class Provider : ExtensionElementProvider<ClirExtension>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment?): ClirExtension {
            val extension = ClirExtension()
            // Kotlin's toBoolean gives true only for "true" in any letter case, so "1" or "yes"
            // leave active false.
            extension.active = parser.getAttributeValue(null, "active").toBoolean()
            return extension
        }
    }
}
