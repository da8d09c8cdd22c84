/*
 * Parses a channel-subscription element into a ChannelUpdate that carries the channel id, the
 * subscriber count as state, and the jid as descriptorId.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import app.channel.ChannelUpdate
import org.jivesoftware.smack.xml.XmlPullParser

class ChannelSubscriptionExtension : ManagementExtension() {

  lateinit var channelChange: ChannelUpdate
  var channelId: String? = ""

  override fun getElementName(): String {
    return ELEMENT
  }

  /**
   * There is no check on elementName, so each call reads these attributes from whatever element is
   * current and replaces channelChange.
   */
  override fun parseChild(parser: XmlPullParser, elementName: String) {
    channelId = parser.getAttributeValue("", "channelid")
    channelChange = ChannelUpdate(channelId)
    val state = parser.getAttributeValue("", "subscribers")
    // The subscribers attribute must be present and numeric, or toInt throws.
    channelChange.state = state.toInt()
    channelChange.descriptorId = parser.getAttributeValue("", "jid")
  }

  companion object {
    const val ELEMENT = "channel-subscription"
  }

}
