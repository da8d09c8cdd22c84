/*
 * Installed as a Smack StanzaListener. For a stanza carrying a directory or import-status
 * extension, it starts ContactCacheMgr.fetchPersonalContacts in a coroutine on the services scope
 * and returns without waiting for the fetch.
 */
package contact

import com.torvitec.infra.xmpp.packetextension.managementreceipt.DirectoryExtension
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ImportStatusExtension
import infrastructure.Infrastructure
import kotlinx.coroutines.launch
import logging.Logger
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Stanza

/** Reads the personal directory again when the server says an entry or an import changed. */
class ContactSyncListener(private val manager: ContactCacheMgr) : StanzaListener {
    override fun processStanza(packet: Stanza) {
        // Either extension is enough; other stanzas are ignored.
        if (packet.getExtension(DirectoryExtension::class.java) != null || packet.getExtension(ImportStatusExtension::class.java) != null) {
            Logger.info("ContactCacheMgr", "directory change received")
            // Each matching stanza launches its own fetch; repeated notices are not combined.
            Infrastructure.InstanceHolder.getInstance().services.launch { manager.fetchPersonalContacts() }
        }
    }
}
