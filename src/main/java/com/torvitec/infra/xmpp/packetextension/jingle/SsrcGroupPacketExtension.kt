/*
 * Declares a ssrc-group element in the same ssma namespace as source; its attributes and children
 * come from the base class.
 */
package com.torvitec.infra.xmpp.packetextension.jingle

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

class SsrcGroupPacketExtension : AbstractPacketExtension(
  namespace = NAMESPACE,
  elementName = "ssrc-group"
) {
  companion object {
    const val NAMESPACE = "urn:xmpp:jingle:apps:rtp:ssma:0"
  }

}
