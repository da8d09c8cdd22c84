/*
 * Builds the list of devices the user's calls ring on from the destination children of a routing
 * element. The Provider walks the events up to the routing end tag, turns each destination start
 * tag into a BribeVikDevice, and stores the list in document order.
 */
package com.torvitec.infra.xmpp.packetextension.telephony

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import bribevik.BribeVikDevice

/**
 * The devices the user's calls now ring on ("routing" element, one "destination" child per device). Receive only.
 */
class RoutingExtension : ExtensionElement {
    @JvmField
    var routing: List<BribeVikDevice> = emptyList()

    override fun getNamespace(): String = NAMESPACE

    override fun getElementName(): String = ELEMENT

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence = ""

    companion object {
        const val ELEMENT = "routing"
        const val NAMESPACE = "urn:xmpp:rvcp:userConfiguration:1"
    }

    class Provider : ExtensionElementProvider<RoutingExtension>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment?): RoutingExtension {
            val extension = RoutingExtension()
            val devices = ArrayList<BribeVikDevice>()
            // The loop starts on the routing start tag, and only the end tag at initialDepth stops
            // it.
            while (!(parser.eventType == XmlPullParser.Event.END_ELEMENT && parser.depth == initialDepth)) {
                // A destination at any depth counts. A missing id, deviceId or type becomes ""
                // through orEmpty rather than null, so two destinations give two devices in order.
                if (parser.eventType == XmlPullParser.Event.START_ELEMENT && parser.name == "destination") {
                    devices.add(
                        BribeVikDevice(
                            id = parser.getAttributeValue(null, "id").orEmpty(),
                            deviceId = parser.getAttributeValue(null, "deviceId").orEmpty(),
                            type = parser.getAttributeValue(null, "type").orEmpty(),
                        )
                    )
                }
                parser.next()
            }
            // The list is replaced as a whole, so a routing element with no destinations yields an
            // empty list.
            extension.routing = devices
            return extension
        }
    }
}
