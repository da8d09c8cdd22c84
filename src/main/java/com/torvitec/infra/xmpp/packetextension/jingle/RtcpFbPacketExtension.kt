/*
 * Declares an rtcp-fb element in the RTP feedback namespace; its attributes and children come from
 * the base class.
 */
package com.torvitec.infra.xmpp.packetextension.jingle

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

class RtcpFbPacketExtension : AbstractPacketExtension(
  namespace = NAMESPACE,
  elementName = "rtcp-fb"
) {
  companion object {

    const val NAMESPACE = "urn:xmpp:jingle:apps:rtp:rtcp-fb:0"

  }
}
