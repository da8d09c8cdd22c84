/*
 * Collects the text of every fileid child into fileIds in arrival order. Duplicates are kept and
 * other children are ignored.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import org.jivesoftware.smack.xml.XmlPullParser

class ThumbnailExtension() : ManagementExtension() {
	override fun getElementName(): String {
		return ELEMENT
	}

	val fileIds = ArrayList<String>()

	override fun parseChild(parser: XmlPullParser, name: String) {
		if ("fileid" == name) {
			fileIds.add(parser.nextText())
		}
	}

	companion object {

		const val ELEMENT = "thumbnail"
	}
}
