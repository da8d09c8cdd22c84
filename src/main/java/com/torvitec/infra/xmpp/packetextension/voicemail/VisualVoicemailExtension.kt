/*
 * Reads a visualvoicemail element through the ManagementExtension base, which hands child names to
 * parseChild. It keeps the msgid attribute of the element itself and the text of a fileid child,
 * and ignores every other child.
 */
package com.torvitec.infra.xmpp.packetextension.voicemail

import com.torvitec.infra.xmpp.packetextension.managementreceipt.ManagementExtension
import org.jivesoftware.smack.xml.XmlPullParser

class VisualVoicemailExtension : ManagementExtension() {

    var msgId = ""
        internal set

    var fileId = ""
        internal set

    override fun getElementName(): String {
        return ELEMENT
    }

    override fun parseChild(parser: XmlPullParser, name: String) {
        when (name) {
            ELEMENT -> msgId = parser.getAttributeValue("", "msgid")
            "fileid" -> fileId = parser.nextText()
            else -> { }
        }
    }

    companion object {
        const val ELEMENT = "visualvoicemail"
    }
}
