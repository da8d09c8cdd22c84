/*
 * Feeds one conference-info element straight to its provider, with no stanza and no registration.
 * It then checks the room id, the conference state, the participants in document order and the
 * removed ids.
 */
package com.torvitec.infra.xmpp.packetextension.conference

import app.telephony.RecordingState
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.util.PacketParserUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ConferenceInfoExtensionTest {
    @Test
    fun providerReadsStateParticipantsAndRemovals() {
        val parser = PacketParserUtils.getParserFor(
            "<conference-info xmlns='jabber:iq:conference:2'>" +
                "<room-id>room1</room-id>" +
                "<conference-state><active>true</active><recording-state>on</recording-state></conference-state>" +
                "<participants>" +
                "<participant><user-id>u1</user-id><jid-im>u1@example.com</jid-im><mute>true</mute>" +
                "<talking-time>12</talking-time></participant>" +
                "<participant><phone-number>+33123</phone-number></participant>" +
                "</participants>" +
                "<removed-participants><user-id>u3</user-id></removed-participants>" +
                "</conference-info>"
        )
        // parse starts at the parser's current depth, which is the opening conference-info tag, as
        // Smack providers expect.
        val info = ConferenceInfoExtension.Provider().parse(parser, parser.depth, XmlEnvironment.EMPTY)

        assertEquals("room1", info.roomId)
        assertTrue(info.conferenceState!!.active)
        // The recording-state text "on" maps to RecordingState.RECORDING_ON.
        assertEquals(RecordingState.RECORDING_ON, info.conferenceState!!.state)
        val participants = info.participants!!
        assertEquals(2, participants.size)
        assertEquals("u1", participants[0].userId)
        assertEquals("u1@example.com", participants[0].jid)
        assertTrue(participants[0].muted)
        // Child text is converted: mute "true" becomes a boolean and talking-time "12" becomes the
        // Int 12.
        assertEquals(12, participants[0].talkingTime)
        // A participant with only a phone number still becomes the second entry of the list.
        assertEquals("+33123", participants[1].phoneNumber)
        assertEquals(listOf("u3"), info.removedParticipantIds)
    }
}
