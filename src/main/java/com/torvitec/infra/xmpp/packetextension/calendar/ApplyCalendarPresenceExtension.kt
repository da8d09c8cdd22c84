/*
 * Declares an extension element, applyCalendarPresence in the jabber:client namespace, that
 * carries no content. Its provider reads nothing from the parser and returns a new instance, and
 * toXML returns an empty string, so the element is only told apart by its name and namespace.
 */
package com.torvitec.infra.xmpp.packetextension.calendar

import org.jivesoftware.smack.packet.Element
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser

class ApplyCalendarPresenceExtension() : ExtensionElement {

    override fun getElementName(): String = ELEMENT

    override fun getNamespace(): String = NAMESPACE

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence ="" ;


    class Provider: ExtensionElementProvider<ApplyCalendarPresenceExtension>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment?): ApplyCalendarPresenceExtension {
            return ApplyCalendarPresenceExtension()
        }

    }
    companion object {
        const val ELEMENT = "applyCalendarPresence"
        const val NAMESPACE = "jabber:client"
    }
}
