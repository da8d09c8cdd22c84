/*
 * Sends one presence stanza carrying a RainbowMUCInitialPresence extension to a JID on the muc
 * subdomain of the XMPP service domain, built from the user id and the connection resource.
 */
package app.room2

import logging.Logger
import com.torvitec.infra.xmpp.packetextension.muc.RainbowMUCInitialPresence
import org.jivesoftware.smack.packet.StanzaBuilder
import org.jivesoftware.smack.packet.id.StandardStanzaIdSource
import org.jxmpp.jid.Jid
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.stringprep.XmppStringprepException

/**
 * Send the initial MUC presence to the MUC service to join all rooms.
 */
internal suspend fun joinAllRoomsSuspend(roomManager: RoomManager) {
    try {
        val xmppConnection = roomManager.connection
        // Without a connection nothing is built, sent or logged.
        if (xmppConnection != null) {
            val packet = StanzaBuilder.buildPresence(
                StandardStanzaIdSource.DEFAULT.getNewStanzaId()
            ).addExtension(RainbowMUCInitialPresence()).build()

            var mucServiceJabber: Jid? = null
            val serviceName = roomManager.connection?.configuration?.xmppServiceDomain
            // For example, domain example.com, user id u1 and resource r1 give
            // muc.example.com/u1/r1.
            val jidString = "muc.$serviceName/${roomManager.userSession.user.id}/${roomManager.connection?.configuration?.resource}"
            try {
                mucServiceJabber = JidCreate.from(jidString)
            } catch (e: XmppStringprepException) {
                // the recipient stays unset
            }

            packet.setTo(mucServiceJabber)
            xmppConnection.sendStanza(packet)
        }
    } catch (exc: Exception) {
        // Any exception, including one from sendStanza, is only logged and never reaches the
        // caller.
        Logger.error("RoomMgr", "Exception while joining all rooms: ", exc)
    }
}
