/*
 * Parses a group chat invitation element with its provider and checks the thread and room
 * attributes. Writing it back emits only the thread attribute, so this room jid is read but not
 * written out.
 */
package com.torvitec.infra.xmpp.packetextension.muc

import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.util.PacketParserUtils
import org.junit.Assert.assertEquals
import org.junit.Test

class RainbowGroupChatInvitationExtensionTest {
    @Test
    fun providerReadsThreadAndRoom() {
        val parser = PacketParserUtils.getParserFor("<x xmlns='jabber:x:bubble:conference' thread='t-1' jid='room_1@muc.example'/>")
        val invitation = RainbowGroupChatInvitationExtension.Provider().parse(parser, parser.depth, XmlEnvironment.EMPTY)
            as RainbowGroupChatInvitationExtension
        assertEquals("t-1", invitation.threadId)
        assertEquals("room_1@muc.example", invitation.roomJid)
        assertEquals("<x xmlns='jabber:x:bubble:conference' thread='t-1'/>", invitation.toXML(XmlEnvironment.EMPTY).toString())
    }
}
