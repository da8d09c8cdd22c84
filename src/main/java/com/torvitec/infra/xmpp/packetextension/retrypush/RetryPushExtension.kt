/*
 * Provides an empty retry-push hint in the urn:xmpp:hints namespace; it has no fields, so toXML
 * always writes <retry-push xmlns='urn:xmpp:hints'/>.
 */
package com.torvitec.infra.xmpp.packetextension.retrypush

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.util.XmlStringBuilder

/**
 * Retry-push extension
 */
class RetryPushExtension : ExtensionElement {
    companion object {
        const val ELEMENT = "retry-push"
        const val NAMESPACE = "urn:xmpp:hints"
    }

    override fun getElementName(): String {
        return ELEMENT
    }

    override fun getNamespace(): String {
        return NAMESPACE
    }

    override fun toXML(environment: XmlEnvironment?): CharSequence {
        val xml = XmlStringBuilder(this)
        xml.closeEmptyElement()
        return xml
    }
}
