/*
 * Models an endpoint in the client supervision namespace as nine optional string fields, fixed at
 * construction. toXML writes them as attributes of a self-closing endpoint element, and Provider
 * reads the same attributes back. CallExtension.Provider calls parseEndPoint when it meets an
 * endpoint child. That is why parsing here has to end on the endpoint end tag, which returns the
 * parser to the caller at a known place.
 */
package com.torvitec.infra.xmpp.packetextension.supervision

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser

import org.jivesoftware.smack.util.StringUtils

class EndPointExtension(jid: String?, resource: String?, roomId: String?, firstName: String?, lastName: String?, displayName: String?, type: String?, phoneNumber: String?, sessionId: String?) : ExtensionElement {
    val jid: String?
    val resource: String?
    val roomId: String?
    val firstName: String?
    val lastName: String?
    val displayName: String?
    val type: String?
    val phoneNumber: String?
    val sessionId: String?

    init {
        this.jid = jid
        this.resource = resource
        this.roomId = roomId
        this.firstName = firstName
        this.lastName = lastName
        this.displayName = displayName
        this.type = type
        this.phoneNumber = phoneNumber
        this.sessionId = sessionId
    }

    override fun getElementName(): String {
        return EndPointExtension.ELEMENT
    }

    override fun getNamespace(): String {
        return "urn:xmpp:client:supervision:1"
    }

    /**
     * The wire attribute names differ from the field names: resource is "res" and sessionId is
     * "sid". Both are read back under the same names. Only firstName, lastName and displayName go
     * through StringUtils.escapeForXmlAttributeApos. The other values are written as given.
     */
    override fun toXML(environment: XmlEnvironment?): CharSequence {
        val builder = StringBuilder()
        builder.append("<").append(EndPointExtension.ELEMENT).append(" ")
        if (jid != null)
            builder.append("jid='" + jid + "' ")
        if (resource != null)
            builder.append("res='" + resource + "' ")
        if (roomId != null)
            builder.append("roomId='" + roomId + "' ")
        if (firstName != null)
            builder.append("firstName='" + StringUtils.escapeForXmlAttributeApos(firstName) + "' ")
        if (lastName != null)
            builder.append("lastName='" + StringUtils.escapeForXmlAttributeApos(lastName) + "' ")
        if (displayName != null)
            builder.append("displayName='" + StringUtils.escapeForXmlAttributeApos(displayName) + "' ")
        if (type != null)
            builder.append("type='" + type + "' ")
        if (phoneNumber != null)
            builder.append("phoneNumber='" + phoneNumber + "' ")
        if (sessionId != null)
            builder.append("sid='" + sessionId + "' ")

        // The element is always closed in place and never has children. With every field null the
        // output is <endpoint />; with only jid "a@b" and sessionId "9" it is <endpoint jid='a@b'
        // sid='9' />.
        builder.append("/>")
        return builder.toString()
    }

    class Provider : ExtensionElementProvider<EndPointExtension>() {

        /**
         * The depth and environment arguments are not used; the result depends only on the
         * parser's current position.
         */
        override fun parse(parser: XmlPullParser, i: Int, environment: XmlEnvironment?): EndPointExtension {

            return parseEndPoint(parser)
        }

        /**
         * Even a self-closing endpoint gives a start event and then an end event from a pull
         * parser. So when entered on the start tag, all attributes are read on the first pass and
         * the loop stops right after the next advance. Any attribute missing from the element
         * leaves its field null.
         */
        fun parseEndPoint(parser: XmlPullParser): EndPointExtension {
            var name = parser.getName()
            var eventType: XmlPullParser.Event
            eventType = parser.getEventType()
            var jid: String? = null
            var resource: String? = null
            var roomId: String? = null
            var firstName: String? = null
            var lastName: String? = null
            var displayName: String? = null
            var type: String? = null
            var phoneNumber: String? = null
            var sessionId: String? = null
            while (eventType != XmlPullParser.Event.END_DOCUMENT) {
                if (name != null && name!!.length != 0) {
                    if (EndPointExtension.ELEMENT!!.equals(name!!)) {
                        jid = parser.getAttributeValue(null, "jid")
                        resource = parser.getAttributeValue(null, "res")
                        roomId = parser.getAttributeValue(null, "roomId")
                        firstName = parser.getAttributeValue(null, "firstName")
                        lastName = parser.getAttributeValue(null, "lastName")
                        displayName = parser.getAttributeValue(null, "displayName")
                        type = parser.getAttributeValue(null, "type")
                        phoneNumber = parser.getAttributeValue(null, "phoneNumber")
                        sessionId = parser.getAttributeValue(null, "sid")
                    }
                }

                parser.next()
                name = parser.getName()
                eventType = parser.getEventType()
                // Checked straight after advancing, so the endpoint end tag is never treated as a
                // new element and the parser stays on it for the caller.
                if (name != null && name!!.length != 0 && name!!.equals(EndPointExtension.ELEMENT!!)) {
                    if (eventType == XmlPullParser.Event.END_ELEMENT) {
                        break
                    }
                }
            }

            return EndPointExtension(jid, resource, roomId, firstName, lastName, displayName, type, phoneNumber, sessionId)
        }
    }

    companion object {

        const val ELEMENT = "endpoint"
    }
}
