/*
 * Gathers conversation state from child elements that arrive one call at a time: the id attribute,
 * the unread count, the mute flag, the peer, and a bookmark with a message id and a timestamp. A
 * bookmark element must come before its messageId and timestamp children.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import app.manager.ConversationBookmark
import org.jivesoftware.smack.xml.XmlPullParser

class ConversationExtension : ManagementExtension() {

  var conversationId: String? = null
  var bookmark: ConversationBookmark? = null
  var unreadMessageNumber: Int = 0
  var mute: Boolean = false
  var peer: String? = null

  override fun getElementName(): String {
    return ELEMENT
  }

  override fun parseChild(parser: XmlPullParser, elementName: String) {
    when (elementName) {
      "messageId" -> {
        // When bookmark is null, the safe-call assignment skips the right side too, so nextText is
        // not called and the text stays unread.
        bookmark?.messageId = parser.nextText()
      }
      "timestamp" -> {
        // The timestamp text must be numeric, or toLong throws NumberFormatException.
        bookmark?.timestamp = parser.nextText().toLong()
      }
      "unreadCount", "unreadMessageNumber" -> {
        unreadMessageNumber = parser.nextText().toInt()
      }
      "mute" -> {
        // toBoolean is true only for "true" in any letter case, so "1" yields false.
        mute = parser.nextText().toBoolean()
      }
      "peer" -> {
        peer = parser.nextText()
      }
      ELEMENT -> {
        conversationId = parser.getAttributeValue("", "id")
      }
      "bookmark" -> {
        bookmark = ConversationBookmark()
      }
    }
  }

  companion object {
    const val ELEMENT = "conversation"
  }

}
