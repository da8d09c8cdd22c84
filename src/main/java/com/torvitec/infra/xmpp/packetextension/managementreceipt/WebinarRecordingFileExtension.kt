/*
 * Keeps only the webinarid text of a recording file element.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import org.jivesoftware.smack.xml.XmlPullParser

class WebinarRecordingFileExtension() : ManagementExtension() {
	override fun getElementName(): String {
		return ELEMENT
	}

	lateinit var webinarId: String

	override fun parseChild(parser: XmlPullParser, name: String) {
		// fileid, status and webinarname still call nextText, so the parser consumes their text
		// and moves past them, but their values are discarded.
		when (name) {
			"fileid" -> {

				// NOP
				parser.nextText()
			}
			"status" -> {

				// NOP
				parser.nextText()
			}
			"webinarid" -> {
				webinarId = parser.nextText()
			}
			"webinarname" -> {

				// NOP
				parser.nextText()
			}
		}
	}

	companion object {

		const val ELEMENT = "webinarrecordingfile"
	}
}
