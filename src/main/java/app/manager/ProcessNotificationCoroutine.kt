/*
 * Resolves one pushed notification, puts it first in the shown items, and signals the change.
 */
package app.manager

import com.torvitec.infra.xmpp.packetextension.managementreceipt.NotificationCenterExtension
import kotlinx.coroutines.coroutineScope

suspend fun NotificationCenterMgr.processNotificationCoroutine(event: NotificationCenterExtension) {
    val notif = event.notificationCenter
    val tmpNotifications = arrayListOf(notif)
    coroutineScope { resolveNotifications(tmpNotifications) }
    // Index 0 puts the newest entry on top, which matches the reversed order of a full fetch.
    items.items.add(0, notif)
    items.notifyChanged()
}
