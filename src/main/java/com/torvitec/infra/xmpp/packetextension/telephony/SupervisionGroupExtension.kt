/*
 * Collects the fields of a supervision group change from the child elements of supervisiongroup.
 * The Provider reads the text of each known child into the field of the same name and stops at the
 * supervisiongroup end tag. Every field stays a raw string, and absent children leave their field
 * null.
 */
package com.torvitec.infra.xmpp.packetextension.telephony

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser

/**
 * A supervision group change ("supervisiongroup" in jabber:iq:configuration): event "updated"
 * patches one member, any other event asks for the groups again. Receive only.
 */
class SupervisionGroupExtension : ExtensionElement {
    @JvmField var groupId: String? = null
    @JvmField var event: String? = null
    @JvmField var memberId: String? = null
    @JvmField var supervisionStatus: String? = null
    @JvmField var memberStatus: String? = null
    @JvmField var supervised: String? = null
    /**
     * Kept as the raw child text, unlike CallGroupExtension, which splits its roles on commas.
     */
    @JvmField var roles: String? = null

    override fun getNamespace(): String = NAMESPACE

    override fun getElementName(): String = ELEMENT

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence = ""

    companion object {
        const val ELEMENT = "supervisiongroup"
        const val NAMESPACE = "jabber:iq:configuration"
    }

    /**
     * Reads the text of the child elements named like the fields up to the closing
     * supervisiongroup tag.
     */
    class Provider : ExtensionElementProvider<SupervisionGroupExtension>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment?): SupervisionGroupExtension {
            val extension = SupervisionGroupExtension()
            // The current event is tested before advancing, so the supervisiongroup start tag
            // matches no branch. Child end tags are one level deeper, so only the group's own end
            // tag ends the loop.
            while (!(parser.eventType == XmlPullParser.Event.END_ELEMENT && parser.depth == initialDepth)) {
                if (parser.eventType == XmlPullParser.Event.START_ELEMENT) {
                    // nextText leaves the parser on each child's end tag. When a child repeats,
                    // the later text overwrites the earlier one.
                    when (parser.name) {
                        "groupId" -> extension.groupId = parser.nextText()
                        "event" -> extension.event = parser.nextText()
                        "memberId" -> extension.memberId = parser.nextText()
                        "supervisionStatus" -> extension.supervisionStatus = parser.nextText()
                        "memberStatus" -> extension.memberStatus = parser.nextText()
                        "supervised" -> extension.supervised = parser.nextText()
                        "roles" -> extension.roles = parser.nextText()
                    }
                }
                parser.next()
            }
            return extension
        }
    }
}
