/*
 * Reads the with attribute of a clear_done element. Unlike its siblings here, it overrides
 * getNamespace to return the notification namespace.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import org.jivesoftware.smack.xml.XmlPullParser

class ClearDoneExtension : ManagementExtension() {

  /**
   * Starts as an empty string and takes whatever the attribute holds, possibly null, once
   * clear_done is parsed.
   */
  var withJid: String? = ""

  override fun getElementName(): String {
    return "clear_done"
  }

  override fun getNamespace(): String {
    return NAMESPACE
  }

  override fun parseChild(parser: XmlPullParser, elementName: String) {
    if (elementName == "clear_done") {
      withJid = parser.getAttributeValue("", "with")
    }
  }

  companion object {
    const val ELEMENT = "clear_done"
    const val NAMESPACE = "jabber:iq:notification"
  }
}
