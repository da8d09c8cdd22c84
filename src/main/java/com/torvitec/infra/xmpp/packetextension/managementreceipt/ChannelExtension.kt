/*
 * Parses a channel management element into a ChannelUpdate. The channelid attribute builds the
 * update, and the subscribers attribute, when present, becomes its numeric state.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import app.channel.ChannelUpdate
import org.jivesoftware.smack.xml.XmlPullParser

class ChannelExtension : ManagementExtension() {

  lateinit var channelChange: ChannelUpdate
  var channelId: String? = ""

  override fun getElementName(): String {
    return ELEMENT
  }

  override fun parseChild(parser: XmlPullParser, elementName: String) {
    // Only the channel element itself is read. Until it is, channelChange is unset, and reading it
    // throws UninitializedPropertyAccessException.
    if (elementName == ELEMENT) {
      channelId = parser.getAttributeValue("", "channelid")
      channelChange = ChannelUpdate(channelId)
      val state = parser.getAttributeValue("", "subscribers")
      state?.apply {
        // A non-numeric subscribers value makes toInt throw NumberFormatException.
        channelChange.state = state.toInt()
      }
    }
  }

  companion object {
    const val ELEMENT = "channel"
  }

}
