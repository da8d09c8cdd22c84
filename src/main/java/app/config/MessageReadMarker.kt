/*
 * Marks chat messages as read at once when the connection service reports a recent connection, or
 * otherwise queues them for flushPendingReads to drain later. Both paths look the conversation up
 * through ConversationCache, which reuses the existing non-room conversation for the jid or
 * creates one.
 */
package app.config

import app.manager.Conversation
import app.manager.Message
import com.torvitec.rainbow.smartcallcontrol.services.RainbowConnectionService
import infrastructure.Infrastructure

object MessageReadMarker {
    // Messages to mark as read once the connection is available again
    val pendingMessages = mutableListOf<Message?>()

    fun flushPendingReads() {
        // Null entries and entries without a jid find no conversation and are skipped, but the
        // clear below still drops them from the queue.
        pendingMessages.forEach {
            var conversation: Conversation? = null
            AppLog.logDebug("MessageReadMarker", "flush mark msg:" + AppLog.maskDigits(it?.content))
            val jidIm = it?.jid
            if (jidIm != null) {
                conversation = ConversationCache.getConversation(jidIm)
            }
            conversation?.let { c ->
                Infrastructure.InstanceHolder.getInstance().chatMgr.markAsRead(c, it!!)
            }
        }
        pendingMessages.clear()
    }

    fun markRead(message: Message) {
        if (RainbowConnectionService.ConnectionChecks.isConnectedRecently()) {
            AppLog.logDebug("MessageReadMarker", "mark now msg:" + AppLog.maskDigits(message.content))
            var conversation: Conversation? = null
            val jidIm = message.jid
            if (jidIm != null) {
                conversation = ConversationCache.getConversation(jidIm)
            }
            conversation?.let { c ->
                Infrastructure.InstanceHolder.getInstance().chatMgr.markAsRead(c, message)
            }
        } else {
            AppLog.logDebug("MessageReadMarker", "mark later msg:" + AppLog.maskDigits(message.content))
            pendingMessages.add(message)
        }
    }
}
