/*
 * Wraps an optional supervision element inside a tag element, both when sending and when
 * receiving. toXML writes the tag around the nested element's own XML, or writes an empty tag when
 * there is none. The Provider walks the events under the tag, hands each supervision start tag to
 * SupervisionExtension.Provider, and stops at the tag's end.
 */
package com.torvitec.infra.xmpp.packetextension.supervision

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser

/**
 * The supervision state of a call carried in a "tag" element of a Jingle message
 * (`<tag xmlns='urn:xmpp:supervision:0'><supervision xmlns='urn:xmpp:client:supervision:1' .../></tag>`).
 * [supervision] is null when the tag holds no supervision element.
 */
class SupervisionTagExtension(@JvmField val supervision: SupervisionExtension?) : ExtensionElement {

    override fun getElementName(): String = ELEMENT

    override fun getNamespace(): String = NAMESPACE

    /**
     * With no supervision it writes <tag xmlns='urn:xmpp:supervision:0'></tag>.
     */
    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence =
        "<$ELEMENT xmlns='$NAMESPACE'>" + (supervision?.toXML(xmlEnvironment) ?: "") + "</$ELEMENT>"

    /** Reads the nested supervision element, up to the closing tag element. */
    class Provider : ExtensionElementProvider<SupervisionTagExtension>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment?): SupervisionTagExtension {
            var supervision: SupervisionExtension? = null
            while (true) {
                val event = parser.next()
                // The match uses the local name only; when several supervision elements appear,
                // the last one parsed is kept.
                if (event == XmlPullParser.Event.START_ELEMENT && parser.name == SupervisionExtension.ELEMENT) {
                    supervision = SupervisionExtension.Provider().parseSupervision(parser)
                } else if (event == XmlPullParser.Event.END_ELEMENT && parser.depth == initialDepth) {
                    break
                } else if (event == XmlPullParser.Event.END_DOCUMENT) {
                    break
                }
            }
            return SupervisionTagExtension(supervision)
        }
    }

    companion object {
        const val ELEMENT = "tag"
        const val NAMESPACE = "urn:xmpp:supervision:0"
    }
}
