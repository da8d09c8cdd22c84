/*
 * Collects the fields of a call group change from the child elements of rvcpgroup. The Provider
 * starts on the rvcpgroup start tag, reads the text of each known child into the matching field,
 * and stops at the rvcpgroup end tag. Unknown children are stepped over, and absent ones leave
 * their field null or the roles list empty.
 */
package com.torvitec.infra.xmpp.packetextension.telephony

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser

/**
 * A call group change ("rvcpgroup" in jabber:iq:configuration): event "member-updated" patches one
 * member, "group-updated" asks for the whole group again. Receive only.
 */
class CallGroupExtension : ExtensionElement {
    @JvmField var groupId: String? = null
    @JvmField var event: String? = null
    @JvmField var memberId: String? = null
    @JvmField var memberStatus: String? = null
    /**
     * Stays empty unless a roles child is present.
     */
    @JvmField var roles: ArrayList<String> = ArrayList()
    /**
     * Holds an Int parsed from the position child, or null when that text is not an integer.
     */
    @JvmField var position: Number? = null

    override fun getNamespace(): String = NAMESPACE

    override fun getElementName(): String = ELEMENT

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence = ""

    companion object {
        const val ELEMENT = "rvcpgroup"
        const val NAMESPACE = "jabber:iq:configuration"
    }

    /**
     * Reads the text of the child elements named like the fields (roles comma separated) up to the
     * closing rvcpgroup tag.
     */
    class Provider : ExtensionElementProvider<CallGroupExtension>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment?): CallGroupExtension {
            val extension = CallGroupExtension()
            // The loop tests the current event before advancing, so the rvcpgroup start tag itself
            // is seen first and simply matches no branch.
            while (!(parser.eventType == XmlPullParser.Event.END_ELEMENT && parser.depth == initialDepth)) {
                if (parser.eventType == XmlPullParser.Event.START_ELEMENT) {
                    // nextText leaves the parser on the child's end tag. For roles, "a,,b" gives
                    // [a, b] and empty text gives an empty list; for position, "3" gives 3 and "x"
                    // gives null.
                    when (parser.name) {
                        "groupId" -> extension.groupId = parser.nextText()
                        "event" -> extension.event = parser.nextText()
                        "memberId" -> extension.memberId = parser.nextText()
                        "memberStatus" -> extension.memberStatus = parser.nextText()
                        "roles" -> extension.roles = ArrayList(parser.nextText().split(",").filter { it.isNotEmpty() })
                        "position" -> extension.position = parser.nextText().toIntOrNull()
                    }
                }
                // Child end tags sit one level deeper than initialDepth, so only the rvcpgroup end
                // tag stops the loop.
                parser.next()
            }
            return extension
        }
    }
}
