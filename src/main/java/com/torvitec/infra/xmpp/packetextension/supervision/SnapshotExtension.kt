/*
 * Carries one optional seqNum string for the client supervision namespace and converts it to and
 * from a self-closing snapshot element. Provider reads the attribute from the snapshot start tag
 * and stops on its end tag. ServiceExtension.Provider depends on that stopping point when it
 * delegates to parseSnapshot.
 */
package com.torvitec.infra.xmpp.packetextension.supervision

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser

class SnapshotExtension(seqNum: String?) : ExtensionElement {
    val seqNum: String?

    init {
        this.seqNum = seqNum
    }

    override fun getElementName(): String {
        return SnapshotExtension.ELEMENT
    }

    override fun getNamespace(): String {
        return "urn:xmpp:client:supervision:1"
    }

    /**
     * seqNum is written as given. With null the result is <snapshot />; with "12" it is <snapshot
     * seqNum='12' />.
     */
    override fun toXML(environment: XmlEnvironment?): CharSequence {
        val builder = StringBuilder()
        builder.append("<").append(SnapshotExtension.ELEMENT).append(" ")
        if (seqNum != null)
            builder.append("seqNum='" + seqNum + "' ")
        builder.append("/>")
        return builder.toString()
    }

    class Provider : ExtensionElementProvider<SnapshotExtension>() {

        override fun parse(parser: XmlPullParser, i: Int, environment: XmlEnvironment?): SnapshotExtension {

            return parseSnapshot(parser)
        }

        /**
         * Begins at the parser's current event, which may be an enclosing start tag. Events are
         * skipped until one named snapshot appears; its seqNum is read, and the loop breaks at the
         * snapshot end tag. A missing attribute leaves seqNum null.
         */
        fun parseSnapshot(parser: XmlPullParser): SnapshotExtension {
            var name = parser.getName()
            var eventType: XmlPullParser.Event
            eventType = parser.getEventType()
            var seqNum: String? = null
            while (eventType != XmlPullParser.Event.END_DOCUMENT) {
                if (name != null && name!!.length != 0) {
                    if (SnapshotExtension.ELEMENT!!.equals(name!!)) {
                        seqNum = parser.getAttributeValue(null, "seqNum")
                    }
                }

                parser.next()
                name = parser.getName()
                eventType = parser.getEventType()
                if (name != null && name!!.length != 0 && name!!.equals(SnapshotExtension.ELEMENT!!)) {
                    if (eventType == XmlPullParser.Event.END_ELEMENT) {
                        break
                    }
                }
            }

            return SnapshotExtension(seqNum)
        }
    }

    companion object {

        const val ELEMENT = "snapshot"
    }
}
