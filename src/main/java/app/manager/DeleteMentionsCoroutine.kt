/*
 * Asks the report service to delete mentions for the given conversations and date range, and
 * returns its result after logging any error.
 */
package app.manager

import logging.Logger

import app.network.api.RetrofitBuilder
import app.notificationcenter.NotificationCenterDeleteMentionsBody
import infra.rest.listeners.RainbowResult

suspend fun NotificationCenterMgr.deleteMentionsCoroutine(conversationsIDs: ArrayList<String>, dateFrom: String, dateTo: String): RainbowResult<*> {
    return RetrofitBuilder.reportService
        .deleteMentions(
            context.settings?.userId.orEmpty(),
            NotificationCenterDeleteMentionsBody(
                conversationsIDs,
                dateFrom,
                dateTo
            )
        ).apply { error?.let { Logger.error(">deleteMentions failed ", it, "NotificationCenterMgr") } }
}
