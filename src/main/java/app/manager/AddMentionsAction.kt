/*
 * Builds a mention-notification body from the mentioned list and the message details and posts it
 * through the report service for the current user from the config store. Any error in the result
 * is logged.
 */
package app.manager

import app.network.api.RetrofitBuilder
import infrastructure.Infrastructure
import app.notificationcenter.NotificationCenterNotifyMentionsBody
import logging.Logger
import infra.rest.listeners.RainbowResult

class AddMentionsAction(
        private val mentioned: List<String>,
        private val peerJid: String,
        private val peer: String,
        private val messageId: String,
        private val messageText: String,
        private val manager: NotificationCenterMgr
) {
    /**
     * The service result is passed back unchanged, including null. A failure is only logged here,
     * so callers must check the error themselves.
     */
    suspend operator fun invoke(): RainbowResult<*>? {
        val body = NotificationCenterNotifyMentionsBody(mentioned, peerJid, peer, messageId, messageText)
        val result = RetrofitBuilder.reportService.notifyMentions(Infrastructure.InstanceHolder.getInstance().platformServices.configStore.userId ?: "", body)
        result?.error?.let {
            Logger.error("NotificationCenterMgr", ">addMention failed $it")
        }
        return result
    }
}
