/*
 * Writes the options child of the room join presence as a single empty element.
 */
package com.torvitec.infra.xmpp.packetextension.muc

import org.jivesoftware.smack.packet.NamedElement
import org.jivesoftware.smack.util.XmlStringBuilder

// ---------------------------------------------
// region Options

class Options : NamedElement {

    val webinar: Boolean = true //  Specifies whether the conference must be initiated in webinar or not.

    override fun toXML(enclosingNamespace: org.jivesoftware.smack.packet.XmlEnvironment?): CharSequence {
        // Three flags are fixed at false and webinar is a val set to true, so the output is always
        // <options acknowledge='false' subject='false' capability='false' webinar='true'/> with no
        // namespace attribute.
        val buf = XmlStringBuilder(this)

        buf.attribute("acknowledge", false)
        buf.attribute("subject", false)
        buf.attribute("capability", false)
        buf.attribute("webinar", webinar)

        buf.closeEmptyElement()
        return buf
    }

    override fun getElementName(): String {
        return "options"
    }
}
// endregion
