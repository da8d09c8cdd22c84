/*
 * Represents a Jingle reason element and writes its XML by hand. The reason value becomes an empty
 * child element, an optional escaped text child follows it, and a reason element wraps both.
 */
package com.torvitec.infra.xmpp.packetextension.jingle

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.util.StringUtils

class ReasonPacketExtension(val reason: Reason?, val text: String?) : ExtensionElement {

  override fun getNamespace(): String {
    return NAMESPACE
  }

  override fun getElementName(): String {
    return ELEMENT
  }

  override fun toXML(xmlEnvironment: XmlEnvironment): CharSequence {
    val xmlBuilder = StringBuilder("<$ELEMENT>")
    // The reason's toString() output is used as the child element's name.
    xmlBuilder.append("<" + reason.toString() + "/>")
    if (text != null) {
      xmlBuilder.append("<text>")
      // Escaping stops characters such as < or & in the free text from breaking the surrounding
      // XML.
      xmlBuilder.append(StringUtils.escapeForXmlText(text))
      xmlBuilder.append("</text>")
    }
    xmlBuilder.append("</$ELEMENT>")
    return xmlBuilder.toString()
  }

  companion object {
    const val NAMESPACE = ""
    private const val ELEMENT = "reason"
  }

}
