/*
 * Passes each received stanza, cast to a Message, to the owning CallLogMgr's handleCallLogMessage.
 */
package app.manager

import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Stanza

class MessageListener(val owner: CallLogMgr) : StanzaListener {

    override fun processStanza(stanza: Stanza) {
        val message = stanza as Message
        owner.handleCallLogMessage(message)
    }

}
