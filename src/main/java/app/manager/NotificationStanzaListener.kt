/*
 * Handles incoming notification-center messages by their action. Create and update hand the
 * extension to the manager's processNotificationCoroutine on the services scope. Update and delete
 * first drop the stored item with the same id from the manager's items. Messages without the
 * extension are ignored, as are unknown actions.
 */
package app.manager

import logging.Logger
import com.torvitec.infra.xmpp.packetextension.managementreceipt.NotificationCenterExtension
import infrastructure.Infrastructure
import kotlinx.coroutines.launch
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Stanza

class NotificationStanzaListener(private val manager: NotificationCenterMgr) : StanzaListener {
    override fun processStanza(stanza: Stanza) {
        // This cast is unchecked, so a stanza that is not a Message throws ClassCastException.
        val message = stanza as Message
        val notifications = manager.items
        Logger.debug("NotificationCenterMgr", ">processMessage")
        val extension = message.getExtensionElement("notificationcenter", "jabber:iq:configuration")
            as NotificationCenterExtension? ?: return
        when (extension.action) {
            "create" -> {
                Infrastructure.InstanceHolder.getInstance().services.launch { manager.processNotificationCoroutine(extension) }
            }
            "update" -> {
                // The stored copy is replaced by the updated one, resolved like a new one.
                val notification = extension.notificationCenter
                // The search runs on a snapshot, not the live collection, and the match is then
                // removed from the live items. Only the first item with that id is removed.
                notifications.snapshot().firstOrNull { it.id == notification.id }?.let { notifications.remove(it) }
                Infrastructure.InstanceHolder.getInstance().services.launch { manager.processNotificationCoroutine(extension) }
            }
            "delete" -> {
                val notification = extension.notificationCenter
                notifications.snapshot().firstOrNull { it.id == notification.id}?.let { notifications.remove(it) }
            }
        }
    }
}
