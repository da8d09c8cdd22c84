/*
 * Keeps the status attribute of the most recent element parsed. If the last element lacks that
 * attribute, status ends up null.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import org.jivesoftware.smack.xml.XmlPullParser

class ImportStatusExtension : ManagementExtension() {
    var status: String? = null

    override fun getElementName(): String {
        return ImportStatusExtension.ELEMENT
    }

    override fun parseChild(parser: XmlPullParser, elementName: String) {
        status = parser.getAttributeValue("", "status")
    }

    companion object {
        const val ELEMENT = "import_status"
    }
}
