package app.config

import app.manager.Conversation
import app.util.TimeUtils
import infrastructure.Infrastructure
import java.util.Date

/**
 * Caches nothing itself: each call looks the conversation up again and piggybacks a throttled
 * purge of old messages on the lookup.
 */
object ConversationCache {
    // Time (in seconds) of the last purge of old messages
    var ts: Long = 0

    @Synchronized
    fun getConversation(contactJid: String): Conversation {
        val conversation = Infrastructure.InstanceHolder.getInstance().chatMgr.conversations.snapshot()
            .firstOrNull { !it.isRoom() && it.contactJid() == contactJid }
            ?: Infrastructure.InstanceHolder.getInstance().chatMgr.createConversation(contactJid)

        // Date().time is in milliseconds; dividing by 1000 matches ts, which is kept in seconds.
        val now = Date().time / 1000
        // At most every 10 seconds, check 10 randomly picked messages and delete those older than 90 days
        if (now - ts > 10) {
            // Updating ts before the purge means a failed purge still waits the full 10 seconds
            // before the next attempt.
            ts = now
            if (!conversation.isLoaded) {
                Infrastructure.InstanceHolder.getInstance().chatMgr.loadConversation(conversation)
            }
            val messages = conversation.messages.snapshot()
            if (messages.isNotEmpty()) {
                AppLog.logDebug(
                    "ConversationProxy",
                    "getConversationFromContact jid:" + AppLog.maskDigits(contactJid) + " conversation length:" + conversation.messages.items.size
                )
                for (i in 0 until 10) {
                    // Picks with replacement, so the same message can be drawn twice in one pass;
                    // the range and the lookup both use the snapshot taken above.
                    val index = (0 until messages.size).random()
                    val message = messages[index]
                    // 3 * 30 * 24 * 3600 = 7,776,000 seconds, about 90 days.
                    if (TimeUtils.secondsSince(message.date ?: Date()) > 3 * 30 * 24 * 3600) {
                        AppLog.logDebug(
                            "ConversationProxy",
                            "getConversationFromContact jid:" + AppLog.maskDigits(contactJid) + " delete message " + message.messageId + " age(days):" + TimeUtils.secondsSince(
                                message.date ?: Date()
                            ) / 3600 / 24 + " conversation length:" + conversation.messages.items.size
                        )
                        Infrastructure.InstanceHolder.getInstance().chatMgr.deleteMessage(conversation, message)
                    }
                }
            }
        }
        // Rooms are excluded by the lookup, so a room and a one-to-one conversation with the same
        // JID never match each other.
        return conversation
    }
}
