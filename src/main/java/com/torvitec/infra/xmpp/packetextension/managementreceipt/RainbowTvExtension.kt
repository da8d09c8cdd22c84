/*
 * Builds a TvDevice from the rainbowTV root and its child texts. The root creates the device from
 * its tvId attribute. Each later child then sets one field on it, so a child handled before the
 * root would find tvDevice uninitialised.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import com.torvitec.app.tv.TvDevice
import org.jivesoftware.smack.xml.XmlPullParser

class RainbowTvExtension : ManagementExtension() {
    lateinit var tvDevice: TvDevice
    override fun getElementName(): String {
        return RainbowTvExtension.ELEMENT
    }

    override fun parseChild(parser: XmlPullParser, elementName: String) {
        when (elementName) {
            "rainbowTV" -> {
                val id = parser.getAttributeValue("", "tvId")
                tvDevice = TvDevice(id)
            }
            "locationDetail" -> tvDevice.locationDetail = parser.nextText()
            "name" -> tvDevice.name = parser.nextText()
            "room" -> tvDevice.room = parser.nextText()
            "location" -> tvDevice.location = parser.nextText()
        }
    }

    companion object {

        const val ELEMENT = "rainbowTV"
    }
}
