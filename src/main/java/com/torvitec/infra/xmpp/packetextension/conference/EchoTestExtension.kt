/*
 * Builds the echotest element in the urn:xmpp:janus:1 namespace. toXML opens the element with its
 * name and namespace and closes it at once, so the output is a single self-closing tag with no
 * child content.
 */
package com.torvitec.infra.xmpp.packetextension.conference

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.util.XmlStringBuilder

class EchoTestExtension : ExtensionElement {
    override fun getElementName(): String = ELEMENT
    override fun getNamespace(): String = NAMESPACE

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence {
        val builder = XmlStringBuilder(this)
        builder.closeEmptyElement()
        return builder.toString()
    }

    companion object {
        const val NAMESPACE = "urn:xmpp:janus:1"
        const val ELEMENT = "echotest"
    }
}
