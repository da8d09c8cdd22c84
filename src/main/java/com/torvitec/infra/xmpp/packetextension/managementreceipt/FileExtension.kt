/*
 * Builds a file notice from its child elements. Each fileid text is appended in document order,
 * and a later purpose element replaces an earlier one.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import org.jivesoftware.smack.xml.XmlPullParser

class FileExtension : ManagementExtension() {
    val fileIds: ArrayList<String> = ArrayList()
    var purpose: String? = null

    override fun getElementName(): String {
        return FileExtension.ELEMENT
    }

    override fun parseChild(parser: XmlPullParser, elementName: String) {
        if (elementName == "fileid") {
            fileIds.add(parser.nextText())
        } else if (elementName == "purpose") {
            purpose = parser.nextText()
        }
    }

    companion object {
        const val ELEMENT = "file"
    }
}
