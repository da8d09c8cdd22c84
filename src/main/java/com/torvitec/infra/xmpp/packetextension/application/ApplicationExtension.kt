/*
 * Builds an outgoing application element in the jabber:iq:application namespace that carries five
 * string identifiers as child elements. toXML writes each non-empty value as its own child, in a
 * fixed order, and skips empty ones. There is no provider here, so the element is only serialised
 * and never parsed.
 */
package com.torvitec.infra.xmpp.packetextension.application

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.util.XmlStringBuilder

class ApplicationExtension(val applicationId: String,
                           val userId: String,
                           val companyId: String,
                           val xrbClient: String,
                           val xrbVersion: String
) : ExtensionElement {

    companion object {
        const val NAMESPACE = "jabber:iq:application"
        const val ELEMENT = "application"
    }

    override fun getNamespace(): String {
        return NAMESPACE
    }

    override fun getElementName(): String {
        return ELEMENT

    }

    /**
     * XmlStringBuilder(this) opens the element with the name and namespace from getElementName and
     * getNamespace; the opening tag is left unclosed.
     */
    override fun toXML(xmlEnvironment: XmlEnvironment): CharSequence {
        val xml = XmlStringBuilder(this)
        // Closes the opening tag so child elements can follow it.
        xml.rightAngleBracket()

        // With applicationId a1 and every other value empty, the result is <application
        // xmlns="jabber:iq:application"><appid>a1</appid></application>.
        if (applicationId.isNotEmpty()) {
            xml.halfOpenElement("appid")
            xml.rightAngleBracket().append(applicationId)
            xml.closeElement("appid")
        }

        if (userId.isNotEmpty()) {
            xml.halfOpenElement("userid")
            xml.rightAngleBracket().append(userId)
            xml.closeElement("userid")
        }

        if (companyId.isNotEmpty()) {
            xml.halfOpenElement("companyid")
            xml.rightAngleBracket().append(companyId)
            xml.closeElement("companyid")
        }

        if (xrbClient.isNotEmpty()) {
            xml.halfOpenElement("xrbclient")
            xml.rightAngleBracket().append(xrbClient)
            xml.closeElement("xrbclient")
        }

        if (xrbVersion.isNotEmpty()) {
            xml.halfOpenElement("xrbversion")
            xml.rightAngleBracket().append(xrbVersion)
            xml.closeElement("xrbversion")
        }

        // The closing tag is written even when every value is empty, so the element is never
        // self-closing.
        xml.closeElement(ELEMENT)
        return xml
    }
}
