/*
 * Reads a reason element from a pull parser into a ReasonPacketExtension. The parser must sit on
 * the opening reason tag, because the loop advances before it inspects anything. The first start
 * element inside is matched against the Reason entries, a later text child supplies the text, and
 * the first closing reason tag ends the loop.
 */
package com.torvitec.infra.xmpp.packetextension.jingle

import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smackx.bytestreams.ibb.provider.DataPacketProvider

class ReasonProvider : DataPacketProvider.PacketExtensionProvider() {

  companion object {

    @Throws(Exception::class)
    fun parseReasonPacketExtension(parser: XmlPullParser): ReasonPacketExtension {
      var done = false
      var reason: Reason? = null
      var text: String? = null
      while (!done) {
        val eventType = parser.next()
        val elementName = parser.name
        if (eventType === XmlPullParser.Event.START_ELEMENT) {
          // Only the first start element is taken as the reason. After that, only a child named
          // text is read, and other start elements are passed over.
          if (reason == null) {
            // Matching compares each entry's toString() with the element name. An unknown name
            // aborts parsing, so a child named foo throws IllegalArgumentException with the
            // message "foo is not a valid reason".
            reason = Reason.entries.firstOrNull { it.toString().equals(elementName) }
              ?: throw IllegalArgumentException(
                elementName + " is not a valid reason"
              )
          } else if (elementName == "text") {
            text = null
            // TODO should handle xml:lang attribute
            var textDone = false
            // Reads up to the first end element. If several text events arrive, the last one wins,
            // and an empty text element leaves text null.
            while (!textDone) {
              val textEvent = parser.next()
              if (textEvent === XmlPullParser.Event.TEXT_CHARACTERS) {
                text = parser.text
              } else if (textEvent === XmlPullParser.Event.END_ELEMENT) {
                textDone = true
              }
            }
          }
        } else if (eventType === XmlPullParser.Event.END_ELEMENT) {
          if (parser.name == "reason") {
            done = true
          }
        }
      }
      return ReasonPacketExtension(reason, text)
    }
  }
}
