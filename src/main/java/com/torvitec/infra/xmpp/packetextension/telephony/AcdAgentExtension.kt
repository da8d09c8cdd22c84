/*
 * Holds the status carried by an acdagent element; it only receives, because toXML writes nothing.
 */
package com.torvitec.infra.xmpp.packetextension.telephony

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import rest.telephony.hybrid.AcdAgentStatus

/**
 * The "acdagent" element of a message: the ACD agent's new status, read by AcdAgentExtensionProvider.
 */
class AcdAgentExtension : ExtensionElement {
    /**
     * Starts as null, and nothing in this class ever sets it.
     */
    var agentStatus: AcdAgentStatus? = null

    override fun getElementName(): String = ELEMENT

    override fun getNamespace(): String = NAMESPACE

    /**
     * Receive only: serializes to an empty string.
     */
    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence = ""

    companion object {
        const val ELEMENT = "acdagent"
        const val NAMESPACE = "urn:xmpp:pbxagent:acd:1"
    }
}
