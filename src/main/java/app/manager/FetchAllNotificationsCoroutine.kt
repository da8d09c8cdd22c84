package app.manager

import app.network.api.RetrofitBuilder
import app.notificationcenter.Notification2
import infra.rest.listeners.RainbowResult

suspend fun NotificationCenterMgr.fetchAllNotificationsCoroutine(): RainbowResult<ArrayList<Notification2>> {
    // On success the whole list is replaced. On failure the current items are kept and the error
    // is logged.
    return RetrofitBuilder.getReportService().getNotifications(context.currentAccount().jid()).apply {
        if (isSuccess) {
            resolveNotifications(value)
            // Items are shown in reverse order of the received list
            val list = value

            items.replaceAll(list.reversed())
        }
        error?.let { Logger.error(">fetchAllNotifications failed ", it, "NotificationCenterMgr") }
    }
}
