package com.torvitec.infra.xmpp.packetextension.managementreceipt

import org.jivesoftware.smack.xml.XmlPullParser

class RecordingFileExtension : ManagementExtension() {
    var recordingFileId : String = ""
    var roomId : String = ""
    var roomName : String = ""
    var status : String? = null

    override fun getElementName(): String {
        return RecordingFileExtension.ELEMENT
    }
    override fun parseChild(parser: XmlPullParser, elementName: String) {
        when (elementName) {
            "roomid" -> roomId = parser.nextText()
            "status" -> {
                status = parser.nextText()
            }
            "recordingfile" -> {
                // Only the first "recordingfile" tag sets the id. A missing attribute becomes empty
                // here, so later tags are not protected by this check.
                if (recordingFileId.isEmpty()) {
                    recordingFileId = parser.getAttributeValue("", "id") ?: ""
                    }
                }
            "roomname" -> roomName = parser.nextText()
        }
    }


    companion object {
        const val ELEMENT = "recordingfile"
    }
}
