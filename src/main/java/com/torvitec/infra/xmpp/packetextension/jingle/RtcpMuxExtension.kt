/*
 * Declares a bare rtcp-mux element without a namespace; everything else comes from the base class.
 */
package com.torvitec.infra.xmpp.packetextension.jingle

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

class RtcpMuxExtension : AbstractPacketExtension(namespace = null, elementName = "rtcp-mux") {
  companion object
}
