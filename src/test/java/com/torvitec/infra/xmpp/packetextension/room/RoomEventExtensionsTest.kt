/*
 * Parses a group chat message that carries both a room event element and a poll-info element, each
 * read by its own provider registered for the class. The checks show that both are read from the
 * same message. They also show how event names map to RoomEventType: a name the enum does not know
 * gives UNKNOWN. fromString accepts either the wire name or the constant's name, and it returns
 * null for null.
 */
package com.torvitec.infra.xmpp.packetextension.room

import com.torvitec.infra.xmpp.packetextension.room.RoomMultiUserChatEventExtension.RoomEventType
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.provider.ProviderManager
import org.jivesoftware.smack.util.PacketParserUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test

/** A room's group chat message carrying a room event and the poll it is about. */
class RoomEventExtensionsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun registerProviders() {
            ProviderManager.addExtensionProvider("event", "jabber:iq:notification", RoomMultiUserChatEventExtension.Provider())
            ProviderManager.addExtensionProvider("poll-info", "urn:xmpp:polling:0", PollInfoExtension.Provider())
        }

        /**
         * The event name is spliced into the name attribute. The extra child inside event must not
         * stop the poll-info element after it from being read.
         */
        private fun parse(eventName: String): Message = PacketParserUtils.parseStanza(
            "<message xmlns='jabber:client' type='groupchat' from='room_1@muc.example.com/bob' id='m1'>" +
                "<event xmlns='jabber:iq:notification' name='$eventName' jid='bob@example.com'><extra>x</extra></event>" +
                "<poll-info xmlns='urn:xmpp:polling:0' id='poll1'><room-id>room1</room-id><creator-name>Bob</creator-name></poll-info>" +
                "</message>"
        )
    }

    @Test
    fun eventAndPollInfoAreBothRead() {
        val message = parse("pollVote")
        val event = message.getExtensionElement("event", "jabber:iq:notification") as RoomMultiUserChatEventExtension
        assertEquals(RoomEventType.POLL_VOTE, event.eventType)
        assertEquals("bob@example.com", event.jid)
        val pollInfo = message.getExtensionElement("poll-info", "urn:xmpp:polling:0") as PollInfoExtension
        assertEquals("poll1", pollInfo.pollId)
        // The poll id comes from the id attribute, and the room id comes from the room-id child
        // element.
        assertEquals("room1", pollInfo.roomId)
    }

    @Test
    fun unknownEventNamesAreUnknownAndStoredValuesMapBack() {
        val event = parse("somethingNew").getExtensionElement("event", "jabber:iq:notification") as RoomMultiUserChatEventExtension
        assertEquals(RoomEventType.UNKNOWN, event.eventType)
        // Both "pollDelete" and "POLL_DELETE" give POLL_DELETE, so values stored under the enum's
        // name read back.
        assertEquals(RoomEventType.POLL_DELETE, RoomEventType.fromString("pollDelete"))
        assertEquals(RoomEventType.POLL_DELETE, RoomEventType.fromString("POLL_DELETE"))
        assertNull(RoomEventType.fromString(null))
    }
}
