/*
 * Builds a Favorite from the attributes of whatever element is handed in: id, peer_id, type mapped
 * through ConversationType.fromString, and position.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import app.favorites.Favorite
import model.ConversationType
import org.jivesoftware.smack.xml.XmlPullParser

class FavoriteExtension : ManagementExtension() {

  var favorite: Favorite? = null

  override fun getElementName(): String {
    return ELEMENT
  }

  override fun parseChild(parser: XmlPullParser, elementName: String) {
    // elementName is not checked, so every call rebuilds favorite from the current element's
    // attributes.
    val id = parser.getAttributeValue("", "id")
    val peerId = parser.getAttributeValue("", "peer_id")
    val type = parser.getAttributeValue("", "type")
    val conversationType = ConversationType.fromString(type)
    val positionString = parser.getAttributeValue("", "position")

    // A missing position becomes -1, and a non-numeric one throws NumberFormatException.
    val position = positionString?.toInt() ?: -1

    // The last two constructor arguments are left null.
    favorite = Favorite(id, peerId, conversationType, position, null, null)
  }

  companion object {
    const val ELEMENT = "favorite"
  }

}
