/*
 * Models the supervision element of the client supervision namespace. It holds an optional service
 * snapshot and a list of calls, plus state, seqNum and timestamp attributes. toXML builds the
 * element by hand from these fields and their nested extensions. Provider walks the parser through
 * the whole element, reading the root attributes itself. It delegates each call child to
 * CallExtension.Provider and a service child to ServiceExtension.Provider. Each delegate returns
 * on its own end tag, so this loop resumes just after it.
 */
package com.torvitec.infra.xmpp.packetextension.supervision

import java.util.ArrayList

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser

class SupervisionExtension(service: ServiceExtension?, calls: ArrayList<CallExtension>, state: String?, seqNum: String?, timestamp: String?) : ExtensionElement {
    val service: ServiceExtension?;
    /**
     * Holds the list passed to the constructor, not a copy, so later changes to that list show up
     * here and in toXML.
     */
    val calls: ArrayList<CallExtension>;
    val state: String?;
    val seqNum: String?;
    val timestamp: String?;


    init {
        this.service = service
        this.calls = calls
        this.state = state
        this.seqNum = seqNum
        this.timestamp = timestamp
    }

    override fun getElementName(): String {
        return SupervisionExtension.ELEMENT
    }

    override fun getNamespace(): String {
        return SupervisionExtension.NAMESPACE
    }

    /**
     * A non-null service takes precedence, and the calls list is then not written at all. Without
     * a service, an empty list gives a self-closing tag. ts is written with no trailing space, and
     * each branch supplies the text that follows it. For example, state "idle" alone, with no
     * service or calls, gives <supervision xmlns='urn:xmpp:client:supervision:1' state='idle'  />.
     */
    override fun toXML(environment: XmlEnvironment?): CharSequence {
        val builder = StringBuilder()
        builder.append("<").append(SupervisionExtension.ELEMENT).append(" xmlns='").append(SupervisionExtension.NAMESPACE).append("' ")
        if (state != null)
            builder.append("state='" + state + "' ")
        if (seqNum != null)
            builder.append("seqNum='" + seqNum + "' ")
        if (timestamp != null)
            builder.append("ts='" + timestamp + "'")
        if (service != null) {
            builder.append(">")
            builder.append(service.toXML())
            builder.append("</").append(SupervisionExtension.ELEMENT).append(">")
        } else if (calls.isEmpty()) {
            builder.append(" />")
        } else {
            builder.append(">")
            for (c in calls) {
                builder.append(c.toXML())
            }
            builder.append("</").append(SupervisionExtension.ELEMENT).append(">")
        }

        return builder.toString()
    }

    class Provider : ExtensionElementProvider<SupervisionExtension>() {

        override fun parse(parser: XmlPullParser, i: Int, environment: XmlEnvironment?): SupervisionExtension {

            return parseSupervision(parser)
        }

        fun parseSupervision(parser: XmlPullParser): SupervisionExtension {
            val calls = ArrayList<CallExtension>()
            var name = parser.getName()
            var eventType: XmlPullParser.Event
            eventType = parser.getEventType()

            var service: ServiceExtension? = null
            var state: String? = null
            var seqNum: String? = null
            var timestamp: String? = null
            while (eventType != XmlPullParser.Event.END_DOCUMENT) {
                if (name != null && name!!.length != 0) {
                    if (SupervisionExtension.ELEMENT!!.equals(name!!)) {
                        state = parser.getAttributeValue(null, "state")
                        seqNum = parser.getAttributeValue(null, "seqNum")
                        timestamp = parser.getAttributeValue(null, "ts")
                    } else if (CallExtension.ELEMENT!!.equals(name!!)) {
                        val callProvider = CallExtension.Provider()
                        // Calls are appended in document order.
                        calls.add(callProvider.parseCall(parser))
                    } else if (ServiceExtension.ELEMENT!!.equals(name!!)) {
                        val serviceProvider = ServiceExtension.Provider()
                        // A later service child replaces an earlier one.
                        service = serviceProvider.parseService(parser)
                    }
                }

                parser.next()
                name = parser.getName()
                eventType = parser.getEventType()
                if (name != null && name!!.length != 0)
                    // Only the supervision end tag ends the loop. Using === on an enum constant
                    // compares the same instance, so it matches ==.
                    if (name!!.equals(SupervisionExtension.ELEMENT) && eventType === XmlPullParser.Event.END_ELEMENT) {
                        break
                    }
            }

            return SupervisionExtension(service, calls, state, seqNum, timestamp)
        }
    }

    companion object {

        const val NAMESPACE = "urn:xmpp:client:supervision:1"
        const val ELEMENT = "supervision"
    }
}
