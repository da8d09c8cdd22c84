/*
 * Builds the configuration parameters payload from the given capabilities. It writes a parameters
 * element holding stream_options, whose filter_resume is always true, and user_options, whose
 * alert and im flags are computed each time the XML is produced.
 */
package com.torvitec.infra.xmpp.packetextension.parameters

import app.capabilities.Capabilities
import infrastructure.Infrastructure
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.util.XmlStringBuilder

/**
 * The parameters extension.
 *
 */
class ParametersExtension (p_Settings: Capabilities) : ExtensionElement {
    /**
     * The settings field for the extension.
     */
    internal val settings: Capabilities = p_Settings

    /** {@inheritDoc}  */
    override fun getNamespace(): String {
        return NAMESPACE
    }

    /** {@inheritDoc}  */
    override fun getElementName(): String {
        return ELEMENT
    }

    /** {@inheritDoc}  */
    override fun toXML(xmlEnvironment: XmlEnvironment): CharSequence {
        // The builder opens the tag with this element's name and namespace, and rightAngleBracket
        // closes it so the two empty children follow, e.g. <parameters
        // xmlns='jabber:iq:configuration'><stream_options filter_resume='true'/><user_options
        // alert='true' im='false'/></parameters>.
        val xml = XmlStringBuilder(this)
        xml.rightAngleBracket()

        xml.halfOpenElement("stream_options")
        xml.attribute("filter_resume", "true")
        xml.closeEmptyElement()

        xml.halfOpenElement("user_options")
        // alert mirrors the isConnected value of the settings passed in at construction.
        if (settings.isConnected) {
            xml.attribute("alert", "true")
        } else {
            xml.attribute("alert", "false")
        }
        // The im flag is read from the connected user each time toXML runs, so two
        // serializations can differ.
        if (Infrastructure.InstanceHolder.getInstance().userMgr.user.isInstantMessagesEnabled) {
            xml.attribute("im", "true")
        } else {
            xml.attribute("im", "false")
        }
        xml.closeEmptyElement()

        xml.closeElement(getElementName())
        return xml
    }

    companion object {
        const val NAMESPACE = "jabber:iq:configuration"
        const val ELEMENT = "parameters"
    }
}
