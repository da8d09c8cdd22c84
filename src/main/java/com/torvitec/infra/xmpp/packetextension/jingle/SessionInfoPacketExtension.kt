/*
 * Base class for RTP session-info elements: the namespace is fixed and the element name is the
 * type's toString().
 */
package com.torvitec.infra.xmpp.packetextension.jingle

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

open class SessionInfoPacketExtension(type: SessionInfoType) : AbstractPacketExtension(
  namespace = NAMESPACE,
  elementName = type.toString()
) {

  /**
   * Keeps the type that also named the element, so the type can be read without parsing the name.
   */
  val infoType: SessionInfoType = type

  companion object {
    const val NAMESPACE = "urn:xmpp:jingle:apps:rtp:info:1"
  }

}
