/*
 * Fetches the user's notifications, resolves them, and replaces the shown items with the list in
 * reverse order. Any error is logged.
 */
package app.manager

import logging.Logger

import app.network.api.RetrofitBuilder
import app.notificationcenter.Notification2
import infra.rest.listeners.RainbowResult
import kotlinx.coroutines.coroutineScope

suspend fun NotificationCenterMgr.fetchAllNotificationsCoroutine(): RainbowResult<List<Notification2>>? {
    // If the service returns null, the update and the logging are both skipped, and the function
    // returns null.
    return RetrofitBuilder.reportService.getNotifications(context.settings?.userId.orEmpty())?.apply {
        if (isSuccess) {
            coroutineScope { resolveNotifications(value!!) }
            // Items are shown in reverse order of the received list
            val list = value!!

            items.replaceAll(list.reversed())
        }
        error?.let { Logger.error(">fetchAllNotifications failed ", it, "NotificationCenterMgr") }
    }
}
