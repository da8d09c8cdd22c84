/*
 * Declares a simulcast element in the RTP sim namespace; its attributes and children come from the
 * base class.
 */
package com.torvitec.infra.xmpp.packetextension.jingle

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

class SimulcastPacketExtension : AbstractPacketExtension(
  namespace = NAMESPACE,
  elementName = "simulcast"
) {
  companion object {
    const val NAMESPACE = "urn:xmpp:jingle:apps:rtp:sim:0"
  }
}
