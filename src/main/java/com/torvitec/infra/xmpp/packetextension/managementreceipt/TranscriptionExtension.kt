/*
 * Stores a transcription's file id and status, read from the fileid and status children.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import app.files.TranscriptionStatus
import org.jivesoftware.smack.xml.XmlPullParser
import java.util.Locale

class TranscriptionExtension() : ManagementExtension() {
	override fun getElementName(): String {
		return ELEMENT
	}

	lateinit var fileId: String

	lateinit var status: TranscriptionStatus

	override fun parseChild(parser: XmlPullParser, name: String) {
		if ("fileid" == name) {
			fileId = parser.nextText()
		} else if ("status" == name) {
			val stat = parser.nextText()
			// The status text is normalised before the enum lookup, so "in progress" becomes
			// "IN_PROGRESS". Null text or an unmatched name gives TranscriptionStatus.NONE instead
			// of throwing.
			status = if (stat == null) {
				TranscriptionStatus.NONE
			} else {
				try {
					TranscriptionStatus.valueOf(stat.replace(" ", "_").uppercase(Locale.ROOT))
				} catch (ex: IllegalArgumentException) {
					TranscriptionStatus.NONE
				}
			}
		}
	}

	companion object {

		const val ELEMENT = "transcription"
	}
}
