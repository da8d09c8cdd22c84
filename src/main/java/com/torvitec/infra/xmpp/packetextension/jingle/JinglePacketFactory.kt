package com.torvitec.infra.xmpp.packetextension.jingle

import org.jivesoftware.smack.packet.IQ

import org.jxmpp.jid.Jid
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.stringprep.XmppStringprepException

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
    fun createSessionInfoPacket(recipient: Jid?, sid: String): JingleIQ {

        // Builds a set-type session-info IQ; the caller still sets a stanza id and sends it.
        return JingleIQ().apply {
            // If conversion throws XmppStringprepException the recipient is dropped and "to" stays null rather than
            // failing.
            to = try {
                JidCreate.from(recipient)
            } catch (ex: XmppStringprepException) {
                null
            }

            type = IQ.Type.set
            this.sid = sid
            action = JingleAction.SESSION_INFO
        }
    }
}
