/*
 * Turns a group chat room event element into a typed event plus the JID it names. The Provider
 * reads the name and jid attributes of the start tag, skips everything up to the matching end tag,
 * and maps the name through RoomEventType.fromValue. The extension only receives, because toXML
 * yields an empty string.
 */
package com.torvitec.infra.xmpp.packetextension.room

import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser

/**
 * Room event carried by a group chat message: `<event xmlns="jabber:iq:notification" name="..."
 * jid="..."/>`. An unknown or missing name gives UNKNOWN.
 */
class RoomMultiUserChatEventExtension(
    @JvmField val eventType: RoomEventType,
    @JvmField val jid: String?
) : ExtensionElement {

    /**
     * Each constant carries its wire value, which toString returns. fromValue matches only that
     * value, while fromString also accepts the constant name, so "CONFERENCE_ADD" and
     * "conferenceAdd" both give CONFERENCE_ADD.
     */
    enum class RoomEventType(val value: String) {
        INVITATION("invitation"),
        JOIN("join"),
        LEAVE("leave"),
        CONFERENCE_ADD("conferenceAdd"),
        CONFERENCE_REMOVE("conferenceRemove"),
        POLL_PUBLISH("pollPublish"),
        POLL_UNPUBLISH("pollUnpublish"),
        POLL_TERMINATE("pollTerminate"),
        POLL_VOTE("pollVote"),
        POLL_DELETE("pollDelete"),
        UNKNOWN("unknown");

        override fun toString(): String = value

        companion object {
            /** Matches the wire value; null when none matches. */
            fun fromValue(value: String): RoomEventType? = entries.firstOrNull { it.value == value }

            /** Reads a stored value (wire value or constant name); null or unknown give null. */
            fun fromString(value: String?): RoomEventType? =
                entries.firstOrNull { it.value == value || it.name == value }
        }
    }

    override fun getElementName(): String = ELEMENT

    override fun getNamespace(): String = NAMESPACE

    /**
     * Serializes to an empty string, so nothing of this element is written when a message is sent.
     */
    override fun toXML(xmlEnvironment: XmlEnvironment?): CharSequence = ""

    class Provider : ExtensionElementProvider<RoomMultiUserChatEventExtension>() {
        override fun parse(
            parser: XmlPullParser,
            initialDepth: Int,
            xmlEnvironment: XmlEnvironment?
        ): RoomMultiUserChatEventExtension {
            // The attributes are read first because the parser still sits on the event start tag
            // here; the skip loop below moves it away from that tag.
            val name = parser.getAttributeValue("", "name")
            val jid = parser.getAttributeValue("", "jid")
            // Skips any content up to the end of the event element.
            while (!(parser.next() == XmlPullParser.Event.END_ELEMENT && parser.depth == initialDepth)) {
                // nothing else is read
            }
            // For example, name "join" gives JOIN, while "Join", "foo" or a missing name give
            // UNKNOWN, because fromValue compares case-sensitively with the wire values.
            return RoomMultiUserChatEventExtension(
                name?.let { RoomEventType.fromValue(it) } ?: RoomEventType.UNKNOWN, jid
            )
        }
    }

    companion object {
        const val ELEMENT = "event"
        const val NAMESPACE = "jabber:iq:notification"
    }
}
