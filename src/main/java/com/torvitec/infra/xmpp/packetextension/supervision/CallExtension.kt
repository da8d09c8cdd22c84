/*
 * Models one call in the client supervision namespace and converts it between XML and fields. The
 * fields are nullable and fixed at construction. toXML writes a call element with optional
 * attributes and an optional nested endpoint. Provider walks the pull parser from the call start
 * tag to its matching end tag, reading the call's attributes and handing any endpoint child to
 * EndPointExtension.Provider. SupervisionExtension and SupervisionPbxExtension reuse parseCall and
 * continue from wherever it leaves the parser.
 */
package com.torvitec.infra.xmpp.packetextension.supervision

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser

class CallExtension(endPoint: EndPointExtension?, id: String?, state: String?, media: String?, callerId: String?, callerName: String?, firstName: String?, lastName: String?) : ExtensionElement {
    val endPoint: EndPointExtension?
    val id: String?
    val state: String?
    val media: String?
    val callerId: String?
    val callerName: String?
    val firstName: String?
    val lastName: String?

    init {
        this.endPoint = endPoint
        this.id = id
        this.state = state
        this.media = media
        this.callerId = callerId
        this.callerName = callerName
        this.firstName = firstName
        this.lastName = lastName
    }

    override fun getElementName(): String {
        return CallExtension.ELEMENT
    }

    override fun getNamespace(): String {
        return "urn:xmpp:client:supervision:1"
    }

    /**
     * Only id, state and media become attributes; callerId, callerName, firstName and lastName
     * stay on the object but are not written. Values are inserted as given. For example, id "7"
     * and state "active", with media and endPoint null, gives <call id='7' state='active'
     * ></call>.
     */
    override fun toXML(environment: XmlEnvironment?): CharSequence {
        val builder = StringBuilder()
        builder.append("<").append(CallExtension.ELEMENT).append(" ")
        if (id != null)
            builder.append("id='" + id + "' ")
        if (state != null)
            builder.append("state='" + state + "' ")
        if (media != null)
            builder.append("media='" + media + "'")
        builder.append(">")
        if (endPoint != null)
            builder.append(endPoint.toXML())
        builder.append("</").append(CallExtension.ELEMENT).append(">")
        return builder.toString()
    }

    class Provider : ExtensionElementProvider<CallExtension>() {

        override fun parse(parser: XmlPullParser, i: Int, environment: XmlEnvironment?): CallExtension {

            return parseCall(parser)
        }

        /**
         * Starts from the event the parser is on; when that is the call start tag, its attributes
         * are read at once. Each pass advances one event and stops on the end tag named call,
         * leaving the parser there. If that tag never comes, reading goes on until END_DOCUMENT.
         * The attribute names here are lowercase, unlike the camelCase names EndPointExtension
         * reads.
         */
        fun parseCall(parser: XmlPullParser): CallExtension {
            var name = parser.getName()
            var eventType: XmlPullParser.Event
            eventType = parser.getEventType()
            var endPoint: EndPointExtension? = null
            var callerId: String? = null
            var callerName: String? = null
            var firstName: String? = null
            var lastName: String? = null
            var id: String? = null
            var state: String? = null
            var media: String? = null
            while (eventType != XmlPullParser.Event.END_DOCUMENT) {
                // Null or empty names are skipped, so only named events can match.
                if (name != null && name!!.length != 0) {
                    if (CallExtension.ELEMENT!!.equals(name!!)) {
                        callerId = parser.getAttributeValue(null, "callerid")
                        callerName = parser.getAttributeValue(null, "callername")
                        firstName = parser.getAttributeValue(null, "firstname")
                        lastName = parser.getAttributeValue(null, "lastname")
                        id = parser.getAttributeValue(null, "id")
                        state = parser.getAttributeValue(null, "state")
                        media = parser.getAttributeValue(null, "media")
                    } else if (EndPointExtension.ELEMENT!!.equals(name!!)) {
                        val epProvider = EndPointExtension.Provider()
                        // parseEndPoint returns with the parser on the endpoint end tag, and the
                        // next() below moves past it.
                        endPoint = epProvider.parseEndPoint(parser)
                    }
                }
                parser.next()
                name = parser.getName()
                eventType = parser.getEventType()
                if (name != null && name!!.length != 0 && name!!.equals(CallExtension.ELEMENT)) {
                    if (eventType == XmlPullParser.Event.END_ELEMENT)
                        break
                }
            }

            return CallExtension(endPoint, id, state, media, callerId, callerName, firstName, lastName)
        }
    }

    companion object {

        const val ELEMENT = "call"
    }

}
