package app.manager

import com.torvitec.infra.xmpp.packetextension.managementreceipt.NotificationCenterExtension

/**
 * The new notification is resolved, then put first, matching the newest-first order of the fetched
 * list.
 */
suspend fun NotificationCenterMgr.processNotificationCoroutine(event: NotificationCenterExtension) {
    val notif = event.notificationCenter
    val tmpNotifications = arrayListOf(notif)
    resolveNotifications(tmpNotifications)
    if (notif != null) {
        items.list.add(0, notif)
        items.notifyChanged()
    }
}
