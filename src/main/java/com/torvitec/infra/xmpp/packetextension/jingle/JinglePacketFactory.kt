package com.torvitec.infra.xmpp.packetextension.jingle

import ak.c_2

import org.jivesoftware.smack.packet.IQ

import wj.g_2

import xj.d_2

/**
 * Provides builder method for creating Jingle IQ packets.
 */
object JinglePacketFactory {

    /**
     * A method to create a session-info IQ we can send to the remote party.
     *
     * @param recipient the peer's JID.
     * @param sid the indentifier of the respective session.
     *
     * @return the newly created JingleIQ packet.
     */
    fun createSessionInfoPacket(recipient: g_2?, sid: String): JingleIQ {

        // Builds a set-type session-info IQ; the caller still sets a stanza id and sends it.
        return JingleIQ().apply {
            // If conversion throws c_2 the recipient is dropped and "to" stays null rather than
            // failing.
            to = try {
                d_2.e(recipient)
            } catch (ex: c_2) {
                null
            }

            type = IQ.Type.set
            this.sid = sid
            action = JingleAction.SESSION_INFO
        }
    }
}
