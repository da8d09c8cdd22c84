/*
 * Models the supervision element of the pbxagent namespace: a state, a device and the calls it
 * lists. It shares the element name supervision with SupervisionExtension but not its namespace.
 * toXML returns an empty string, so only the parsing path carries data.
 * SupervisionForwardedExtension.Provider calls parseSupervisionPbx when it finds a supervision
 * child.
 */
package com.torvitec.infra.xmpp.packetextension.supervision

import java.util.ArrayList

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser

class SupervisionPbxExtension(calls: ArrayList<CallExtension>, state: String?, device: String?) : ExtensionElement {
    /**
     * Stores the list given to the constructor, not a copy.
     */
    val calls: ArrayList<CallExtension>;
    val state: String?;
    val device: String?;


    init {
        this.calls = calls
        this.state = state
        this.device = device
    }

    override fun getElementName(): String {
        return SupervisionPbxExtension.ELEMENT
    }

    override fun getNamespace(): String {
        return SupervisionPbxExtension.NAMESPACE
    }

    override fun toXML(environment: XmlEnvironment?): CharSequence {
        return ""
    }

    class Provider : ExtensionElementProvider<SupervisionPbxExtension>() {

        override fun parse(parser: XmlPullParser, i: Int, environment: XmlEnvironment?): SupervisionPbxExtension {

            return parseSupervisionPbx(parser)
        }

        /**
         * Reads state and device from the supervision start tag and appends each call child in
         * document order. Each call goes through CallExtension.Provider, which returns on that
         * call's end tag. The loop stops on the supervision end tag. With no call children the
         * list is empty, never null.
         */
        fun parseSupervisionPbx(parser: XmlPullParser): SupervisionPbxExtension {
            val calls = ArrayList<CallExtension>()
            var name = parser.getName()

            var eventType = parser.getEventType()

            var state: String? = null
            var device: String? = null
            while (eventType != XmlPullParser.Event.END_DOCUMENT) {
                if (name != null && name!!.length != 0) {
                    if (SupervisionPbxExtension.ELEMENT!!.equals(name!!)) {
                        state = parser.getAttributeValue(null, "state")
                        device = parser.getAttributeValue(null, "device")
                    } else if (CallExtension.ELEMENT!!.equals(name!!)) {
                        val callProvider = CallExtension.Provider()
                        calls.add(callProvider.parseCall(parser))
                    }
                }

                parser.next()
                name = parser.getName()
                eventType = parser.getEventType()
                // A call end tag does not stop this loop, because only the name supervision is
                // matched.
                if (name != null && name!!.length != 0 && name!!.equals(SupervisionPbxExtension.ELEMENT!!)) {
                    if (eventType == XmlPullParser.Event.END_ELEMENT) {
                        break
                    }
                }
            }

            return SupervisionPbxExtension(calls, state, device)
        }
    }

    companion object {

        const val NAMESPACE = "urn:xmpp:pbxagent:supervision:1"
        const val ELEMENT = "supervision"
    }
}
