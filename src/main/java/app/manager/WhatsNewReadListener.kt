/*
 * Handles incoming messages that carry a what's-new extension with action "read". It marks the
 * pending item with the matching id as read and notifies every listener, even when no pending item
 * matches.
 */
package app.manager

import com.torvitec.infra.xmpp.packetextension.managementreceipt.WhatsNewExtension
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Stanza

class WhatsNewReadListener(private val whatsNewMgr: WhatsNewMgr) : StanzaListener {
    override fun processStanza(packet: Stanza) {
        // The stanza is assumed to be a Message; any other stanza type makes this cast throw.
        val stanza = packet as Message
        val mwnExt = stanza.getExtension(
            WhatsNewExtension::class.java
        )

        if (mwnExt != null) {
            val readIds: String? = mwnExt.action
            if ("read" == readIds) {
                val wn = whatsNewMgr.pending.items.find {
                    it.id == mwnExt.whatsNewId
                }

                wn?.isRead = true
                for (F in whatsNewMgr.listeners) {
                    F.onComplete()
                }
            }
        }
    }
}
