/*
 * Declares a rid element in the RTP rid namespace; its attributes and children come from the base
 * class.
 */
package com.torvitec.infra.xmpp.packetextension.jingle

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

class RidPacketExtension : AbstractPacketExtension(
  namespace = NAMESPACE,
  elementName = "rid"
) {
  companion object {

    const val NAMESPACE = "urn:xmpp:jingle:apps:rtp:rid:0"

  }
}
