/*
 * Declares a replaces element with no namespace, whose sid attribute carries a session id.
 */
package com.torvitec.infra.xmpp.packetextension.jingle

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

class ReplacesPacketExtension : AbstractPacketExtension(
  namespace = null,
  elementName = ELEMENT
) {
  /**
   * Reads sid from the base class's attribute store as a string.
   */
  fun getSessionId(): String? {
    return getAttributeAsString("sid")
  }

  companion object {
    private const val ELEMENT = "replaces"
  }

}
