package com.torvitec.infra.xmpp.packetextension.pin

import java.io.IOException
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.util.StringUtils
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParserException

/**
 * The pin extension.
 *
 * @param id the pin id
 * @param peerId the peer id
 * @param peerPinId the peerPin id
 * @param ownerId the owner id
 * @param ownerPinId the ownerPin id
 * @param p_Action the action name
 */
class PinExtension (id: String?, peerId: String?, peerPinId: String?, ownerId: String?, ownerPinId: String?, p_Action: String?) : ExtensionElement {
        /**
     * The element id field for the extension.
     */
    internal var id: String? = id

    /**
     * The element peerId field for the extension.
     */
    internal var peerId: String? = peerId

    /**
     * The element peerPinId field for the extension.
     */
    internal var peerPinId: String? = peerPinId

    /**
     * The element ownerId field for the extension.
     */
    internal var ownerId: String? = ownerId

    /**
     * The element ownerPinId field for the extension.
     */
    internal var ownerPinId: String? = ownerPinId

    /**
     * The element action field for the extension.
     */
    internal var action: String? = p_Action

    override fun getNamespace(): String {
        return NAMESPACE
    }

    override fun getElementName(): String {
        return ELEMENT
    }

    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence {
        // Only id, peerId and action are written; peerPinId, ownerId and ownerPinId are parsed but
        // never serialized, and values are escaped for the attribute, with null printed as "null".
        return "<pin id='" + StringUtils.escapeForXmlAttributeApos(id) +
        "' peerId='" + StringUtils.escapeForXmlAttributeApos(peerId) +
                "' action='" + StringUtils.escapeForXmlAttributeApos(action) + "'" +
                " xmlns='" + PinExtension.NAMESPACE + "'>" +
                "</pin>";
    }

    /**
     * Provider
     */
    class Provider : ExtensionElementProvider<PinExtension>() {
        @Throws(XmlPullParserException::class, IOException::class)
        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment?): PinExtension {
            var finished = false
            var id: String = ""
            var peerId: String = ""
            var peerPinId: String = ""
            var ownerId: String = ""
            var ownerPinId: String = ""
            var action: String = ""
            var resource: String? = null
            var eventType: XmlPullParser.Event = parser.getEventType()
            resource = parser.getName()
            while (!finished) {
                if (eventType === XmlPullParser.Event.END_DOCUMENT) {
                    break
                }
                if (resource != null && resource!!.length != 0) {
                    // Attributes are read only from a start element named pin; a later nested pin
                    // element would overwrite earlier values.
                    if (resource.equals("pin")) {
                        var value: String? = parser.getAttributeValue(null, "id")
                        if(value != null) {
                            id = value!!
                        }

                        value = parser.getAttributeValue(null, "peerId")
                        if(value != null) {
                            peerId = value!!
                        }

                        value = parser.getAttributeValue(null, "peerPinId")
                        if(value != null) {
                            peerPinId = value!!
                        }

                        value = parser.getAttributeValue(null, "ownerId")
                        if(value != null) {
                            ownerId = value!!
                        }

                        value = parser.getAttributeValue(null, "ownerPinId")
                        if(value != null) {
                            ownerPinId = value!!
                        }

                        value = parser.getAttributeValue(null, "action")
                        if(value != null) {
                            action = value!!
                        }

                    }

                }
                // Parsing stops at the closing pin tag; end of document also ends the loop,
                // keeping whatever was read.
                parser.next()
                resource = parser.getName()
                eventType = parser.getEventType()
                if (resource != null && resource!!.length != 0 && resource.equals(ELEMENT)) {
                    if (eventType === XmlPullParser.Event.END_ELEMENT) {
                        finished = true
                    }
                }
            }

            return PinExtension(id, peerId, peerPinId, ownerId, ownerPinId, action)
        }
    }

    companion object {

        /**
         * Shares the namespace used by ParametersExtension, so the two are told apart only by
         * element name.
         */
        const val NAMESPACE = "jabber:iq:configuration"
        const val ELEMENT = "pin"
    }
}
