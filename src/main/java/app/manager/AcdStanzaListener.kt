/*
 * Receives XMPP stanzas on behalf of an AcdManager and forwards the agent status carried in an
 * AcdAgentExtension to handleAgentStatus. Stanzas without that extension, or whose extension has
 * no status, are dropped without any action.
 */
package app.manager

import logging.Logger
import com.torvitec.infra.xmpp.packetextension.telephony.AcdAgentExtension
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Stanza

class AcdStanzaListener(private val acdManager: AcdManager) : StanzaListener {

    override fun processStanza(packet: Stanza?) {
        val message = packet as Message
        Logger.info("AcdMgr", ">processMessage")
        // agent's status
        val acdAgentExtension = message.getExtension(AcdAgentExtension::class.java)
        if (acdAgentExtension != null) {
            val status = acdAgentExtension.agentStatus
            if (status != null) {
                acdManager.handleAgentStatus(status)
            }
        }
    }

}
