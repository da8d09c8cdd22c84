/*
 * Models a refer element in the RTP session-info namespace and parses it back. An instance can
 * start bare, take an explicit type, or be filled with a complete status and an optional call id.
 * The nested Provider copies every attribute of the parsed element onto a fresh instance.
 */
package com.torvitec.infra.xmpp.packetextension.jingle

import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser

class ReferSessionInfoPacketExtension : SessionInfoPacketExtension {
  constructor() : super(SessionInfoType.refer)

  constructor(type: SessionInfoType) : super(type)

  /**
   * Creates a refer session info with a `complete` status and, when given,
   * the telephony call id.
   *
   * @param telCallId
   */
  constructor(telCallId: String?) : super(SessionInfoType.refer) {
    // As in the parser loop below, setAttribute takes the value first and the attribute name
    // second, so this sets status to complete.
    setAttribute("complete", "status")
    if (telCallId != null) {
      setAttribute(telCallId, "telCallId")
    }
  }

  class Provider : ExtensionElementProvider<ReferSessionInfoPacketExtension>() {
    companion object {
      /**
       * Attributes are copied in parser order, and child elements are not read. The result always
       * has the refer type, whatever element name was parsed.
       */
      fun parseReferSessionInfo(parser: XmlPullParser, xmlEnvironment: XmlEnvironment): ReferSessionInfoPacketExtension {
        val referExt = ReferSessionInfoPacketExtension()
        val count = parser.attributeCount
        for (i in 0 until count) {
          val p = parser.getAttributeName(i)
          referExt.setAttribute(parser.getAttributeValue(i), p)
        }
        return referExt
      }
    }

    /**
     * The depth argument is not used, and the environment is handed on unchanged.
     */
    override fun parse(parser: XmlPullParser, i: Int, xmlEnvironment: XmlEnvironment): ReferSessionInfoPacketExtension {
      return parseReferSessionInfo(parser, xmlEnvironment)
    }
  }

  companion object
}
