/*
 * Decodes the JSON text of a content child into a CustomStatus. status stays null when no content
 * child arrives or the JSON does not decode.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import contact.CustomStatus
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.jivesoftware.smack.xml.XmlPullParser

class CustomStatusManagementExtension : ManagementExtension() {

  var status: CustomStatus? = null

  override fun getElementName(): String {
    return ELEMENT
  }

  override fun parseChild(parser: XmlPullParser, elementName: String) {
    if (elementName == CONTENT) {
      // nextText reads the content element's text as the JSON payload.
      val content = parser.nextText()
      try {
        status = Json.decodeFromString(CustomStatus.serializer(), content)
      } catch (e: SerializationException) {
        // Content that is not a valid CustomStatus is ignored.
      }
    }
  }

  companion object {
    const val ELEMENT = "customStatus"
    private const val CONTENT = "content"
  }

}
