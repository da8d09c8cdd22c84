/*
 * Reads a group notification from the attributes of an rvcpgroup element in the notification
 * namespace. The Provider copies action and groupId from the start tag, and toXML writes nothing.
 */
package com.torvitec.infra.xmpp.packetextension.telephony

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser

/**
 * A call group notification ("rvcpgroup" in urn:xmpp:group:notification:0), such as action
 * "incoming-blacklist-updated" for the group groupId. Receive only.
 */
class CallGroupExtensionNotification : ExtensionElement {
    @JvmField var action: String? = null
    @JvmField var groupId: String? = null

    override fun getNamespace(): String = NAMESPACE

    override fun getElementName(): String = ELEMENT

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence = ""

    companion object {
        const val ELEMENT = "rvcpgroup"
        const val NAMESPACE = "urn:xmpp:group:notification:0"
    }

    /**
     * Reads the action and groupId attributes of the rvcpgroup element.
     */
    class Provider : ExtensionElementProvider<CallGroupExtensionNotification>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment?): CallGroupExtensionNotification {
            val extension = CallGroupExtensionNotification()
            // Both attributes are read with a null namespace; either is null when the element
            // lacks it.
            extension.action = parser.getAttributeValue(null, "action")
            extension.groupId = parser.getAttributeValue(null, "groupId")
            // Returns as soon as the attributes are read, without moving the parser.
            return extension
        }
    }
}
