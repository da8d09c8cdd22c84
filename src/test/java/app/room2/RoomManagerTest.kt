/*
 * Checks RoomManager and the managers around it against rooms seeded over REST, each with the
 * signed-in user as its only member, a moderator in a given status. Accepted rooms are loaded and
 * their group chats joined at sign-in, while an invitation notice loads a room without joining it.
 * An unsubscribed notice drops a room with its chat and conversation, and conference-info messages
 * fill and empty a room's conference. Finally, a member joined from a second connection exchanges
 * messages with the SDK. Each test uses its own room JID, so rooms seeded by other tests on the
 * shared server never match.
 */
package app.room2

import app.room2.SignedInSdk.await
import app.room2.SignedInSdk.send
import app.room2.SignedInSdk.server
import app.manager.Conversation
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.StandardExtensionElement
import org.jivesoftware.smackx.muc.MultiUserChatManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.jid.parts.Resourcepart
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Rooms loaded from the server and joined, an invitation to a room, a room the user leaves, and a conference state of a room. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class RoomManagerTest {
    /**
     * Read from server.prosody.domain on each use; the rooms live under its muc. subdomain.
     */
    private val domain get() = server.prosody.domain

    /**
     * Returns the id that addItem gives the room; the room's name is the local part of the JID.
     */
    private fun addRoom(jid: String, status: String) = server.rest.addItem("enduser/v1.0/rooms", buildJsonObject {
        put("name", jid.substringBefore('@'))
        put("jid", jid)
        put("creator", SignedInSdk.aliceId)
        put("users", buildJsonArray {
            addJsonObject {
                put("userId", SignedInSdk.aliceId); put("jid_im", SignedInSdk.aliceJid); put("status", status); put("privilege", "moderator")
            }
        })
    })

    @Test
    fun acceptedRoomsAreLoadedAndJoined() {
        val jid = "room_loaded@muc.$domain"
        val roomId = addRoom(jid, "accepted")
        val roomMgr = SignedInSdk.signIn().roomMgr
        // Waits until the room list holds the JID; its id must be the one the REST seed returned.
        val room = await { roomMgr.findRoomByJid(jid) }
        assertEquals(roomId, room.id)
        assertEquals(ParticipantStatus.ACCEPTED, room.getOwnParticipant()?.status)
        // Smack's MultiUserChatManager for the SDK's connection tells whether the room was joined.
        val chat = MultiUserChatManager.getInstanceFor(roomMgr.connection).getMultiUserChat(JidCreate.entityBareFrom(jid))
        await { chat.isJoined.takeIf { it } }
    }

    @Test
    fun anInvitationLoadsTheRoomWithoutJoiningIt() {
        val jid = "room_invited@muc.$domain"
        val joinedJid = "room_before_invitation@muc.$domain"
        addRoom(joinedJid, "accepted")
        val roomMgr = SignedInSdk.signIn().roomMgr
        // Rooms are joined once the sign-in's room lists are in: the invited room, added after that,
        // can come in only through the invitation.
        val joined = MultiUserChatManager.getInstanceFor(roomMgr.connection).getMultiUserChat(JidCreate.entityBareFrom(joinedJid))
        await { joined.isJoined.takeIf { it } }
        // Seeded only after the first room is joined, so the sign-in's room lists cannot contain
        // it.
        addRoom(jid, "invited")
        SignedInSdk.sender().send(SignedInSdk.aliceJid, Message.Type.normal,
            StandardExtensionElement.builder("x", "jabber:x:bubble:conference").addAttribute("jid", jid).build())
        // The room can appear before its participants, so the wait also needs the user's own
        // participant.
        val room = await { roomMgr.findRoomByJid(jid)?.takeIf { it.getOwnParticipant() != null } }
        assertEquals(ParticipantStatus.INVITED, room.getOwnParticipant()?.status)
        val chat = MultiUserChatManager.getInstanceFor(roomMgr.connection).getMultiUserChat(JidCreate.entityBareFrom(jid))
        // Checked at once, without a wait: an invited room must not be joined.
        assertFalse(chat.isJoined)
    }

    @Test
    fun aRoomTheUserLeavesIsRemovedWithItsGroupChatAndConversation() {
        val jid = "room_left@muc.$domain"
        addRoom(jid, "accepted")
        val infra = SignedInSdk.signIn()
        val room = await { infra.roomMgr.findRoomByJid(jid) }
        val chat = MultiUserChatManager.getInstanceFor(infra.roomMgr.connection).getMultiUserChat(JidCreate.entityBareFrom(jid))
        await { chat.isJoined.takeIf { it } }
        // The conversation is added by hand so that its removal can be seen.
        infra.chatMgr.addConversation(Conversation(room))
        // The notice names the user's own JID with status unsubscribed.
        SignedInSdk.sender().send(SignedInSdk.aliceJid, Message.Type.normal, StandardExtensionElement.builder("room", "jabber:iq:configuration")
            .addAttribute("roomid", room.id).addAttribute("roomjid", jid).addAttribute("userjid", SignedInSdk.aliceJid).addAttribute("status", "unsubscribed").build())
        // out of the room list and its conversation deleted
        await { (infra.roomMgr.findRoomByJid(jid) == null && infra.chatMgr.findConversation(jid) == null).takeIf { it } }
        assertFalse(chat.isJoined)
        // the next merge of the room lists does not bring it back
        infra.roomMgr.updateVisibleRooms()
        // Nothing in the test changes the REST seed, yet the room must stay out after the merge.
        assertEquals(null, infra.roomMgr.findRoomByJid(jid))
    }

    @Test
    fun aConferenceStateIsAppliedToTheRoomsConference() {
        val jid = "room_conference@muc.$domain"
        val roomId = addRoom(jid, "accepted")
        val infra = SignedInSdk.signIn()
        val room = await { infra.roomMgr.findRoomByJid(jid) }
        // Bob is given only by user id, IM JID and mute flag; no REST user is created for him.
        val participant = StandardExtensionElement.builder("participant", "jabber:iq:conference:2")
            .addElement("user-id", "bob-id").addElement("jid-im", "bob@$domain").addElement("mute", "true").build()
        SignedInSdk.sender().send(SignedInSdk.aliceJid, Message.Type.normal,
            StandardExtensionElement.builder("conference-info", "jabber:iq:conference:2")
                .addElement("room-id", roomId)
                .addElement(StandardExtensionElement.builder("conference-state", "jabber:iq:conference:2").addElement("active", "true").build())
                .addElement(StandardExtensionElement.builder("participants", "jabber:iq:conference:2").addElement(participant).build())
                .build())
        // The conference may exist before its participants are set, so the wait needs a non-empty
        // list.
        val conference = await { infra.conferenceMgr.findConference(roomId)?.takeIf { it.participants.isNotEmpty() } }
        assertEquals(listOf("bob-id"), conference.participants.map { it.userId })
        assertEquals(true, conference.participants.first().mute)
        assertEquals(true, conference.confState?.active)
        // The room's role must be the very same conference object.
        assertSame(conference, room.role)
    }

    @Test
    fun aRemovedParticipantLeavesTheConference() {
        val roomId = addRoom("room_removed@muc.$domain", "accepted")
        val infra = SignedInSdk.signIn()
        await { infra.roomMgr.findRoomByJid("room_removed@muc.$domain") }
        val sender = SignedInSdk.sender()
        val participant = StandardExtensionElement.builder("participant", "jabber:iq:conference:2").addElement("user-id", "bob-id").build()
        // Wraps the one participant in a list element named by list: participants adds it,
        // removed-participants removes it.
        fun info(list: String) = StandardExtensionElement.builder("conference-info", "jabber:iq:conference:2").addElement("room-id", roomId)
            .addElement(StandardExtensionElement.builder(list, "jabber:iq:conference:2").addElement(participant).build()).build()
        sender.send(SignedInSdk.aliceJid, Message.Type.normal, info("participants"))
        val conference = await { infra.conferenceMgr.findConference(roomId)?.takeIf { it.participants.isNotEmpty() } }
        sender.send(SignedInSdk.aliceJid, Message.Type.normal, info("removed-participants"))
        // The same conference object is polled, so the removal must change its list in place.
        await { conference.participants.isEmpty().takeIf { it } }
    }

    @Test
    fun twoMembersOfARoomThatTheSdkJoinedFirstTalk() {
        val jid = "room_talk@muc.$domain"
        addRoom(jid, "accepted")
        val infra = SignedInSdk.signIn()
        await { MultiUserChatManager.getInstanceFor(infra.roomMgr.connection).getMultiUserChat(JidCreate.entityBareFrom(jid)).isJoined.takeIf { it } }
        // A second connection joins the same room as member after the SDK has joined it.
        val member = MultiUserChatManager.getInstanceFor(SignedInSdk.sender()).getMultiUserChat(JidCreate.entityBareFrom(jid))
        member.join(Resourcepart.from("member"))
        member.sendMessage("hello")
        // The SDK's conversation for the room, found by JID, must show the member's hello.
        val conversation = await { infra.chatMgr.findConversation(jid)?.takeIf { c -> c.messages.snapshot().any { it.content == "hello" } } }
        infra.chatMgr.sendMessage(conversation, "hi")
        // The room's subject and the first message reach the member first.
        assertEquals("hi", generateSequence { member.nextMessage(20_000) }.firstOrNull { it.body == "hi" }?.body)
    }
}
