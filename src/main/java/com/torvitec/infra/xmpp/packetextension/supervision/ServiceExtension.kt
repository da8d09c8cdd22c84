/*
 * Wraps an optional snapshot in a service element of the client supervision namespace. toXML nests
 * the snapshot's XML between service tags. Provider is called by SupervisionExtension.Provider
 * when it meets a service child, and it hands snapshot parsing to SnapshotExtension.Provider.
 */
package com.torvitec.infra.xmpp.packetextension.supervision

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser

class ServiceExtension(snapshot: SnapshotExtension?) : ExtensionElement {
    val snapshot: SnapshotExtension?

    init {
        this.snapshot = snapshot
    }

    override fun getElementName(): String {
        return ServiceExtension.ELEMENT
    }

    override fun getNamespace(): String {
        return "urn:xmpp:client:supervision:1"
    }

    override fun toXML(environment: XmlEnvironment?): CharSequence {
        // With snapshot seqNum "3" this gives <service><snapshot seqNum='3' /></service>; with no
        // snapshot it gives <service></service>. No xmlns attribute is written.
        return "<" + ServiceExtension.ELEMENT + ">" + (snapshot?.toXML() ?: "") + "</" + ServiceExtension.ELEMENT + ">"
    }

    class Provider : ExtensionElementProvider<ServiceExtension>() {

        override fun parse(parser: XmlPullParser, i: Int, environment: XmlEnvironment?): ServiceExtension {

            return parseService(parser)
        }

        fun parseService(parser: XmlPullParser): ServiceExtension {
            var name = parser.getName()
            var eventType: XmlPullParser.Event
            eventType = parser.getEventType()
            var snapshot: SnapshotExtension? = null
            while (eventType != XmlPullParser.Event.END_DOCUMENT) {
                if (name != null && name!!.length != 0) {
                    // Snapshot parsing starts on the service start tag itself. parseSnapshot
                    // advances from there and returns on the snapshot end tag, so the service
                    // element's own attributes are never read.
                    if (ServiceExtension.ELEMENT!!.equals(name!!)) {
                        val snapshotProvider = SnapshotExtension.Provider()
                        snapshot = snapshotProvider.parseSnapshot(parser)
                    }
                }

                parser.next()
                name = parser.getName()
                eventType = parser.getEventType()
                // Stops on the service end tag, leaving the parser there for the calling provider.
                if (name != null && name!!.length != 0 && name!!.equals(ServiceExtension.ELEMENT!!)) {
                    if (eventType == XmlPullParser.Event.END_ELEMENT) {
                        break
                    }
                }
            }

            return ServiceExtension(snapshot)
        }
    }

    companion object {
        const val ELEMENT = "service"
    }
}
