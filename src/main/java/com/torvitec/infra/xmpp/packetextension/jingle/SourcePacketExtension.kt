/*
 * Declares a source element in the ssma namespace, with a setter that writes the ssrc attribute as
 * an unsigned 32-bit value.
 */
package com.torvitec.infra.xmpp.packetextension.jingle

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

class SourcePacketExtension : AbstractPacketExtension(
  namespace = NAMESPACE,
  elementName = "source"
) {
  companion object {
    const val NAMESPACE = "urn:xmpp:jingle:apps:rtp:ssma:0"
  }

  fun setSsrc(value: Long) {
    // Passing -1 removes the ssrc attribute instead of setting it.
    if (value == -1L){
      synchronized(attributes) {
        attributes.remove("ssrc")
        return
      }
    }
    // The mask keeps the low 32 bits as an unsigned number, so -2 is stored as 4294967294.
    setAttribute((value and 0xffffffffL).toString(), "ssrc")
  }
}
