/*
 * Keeps a shared list of monitor messages that still await confirmation and reconciles it against
 * the admin bot conversation. process copies the list under its lock and decides which entries the
 * conversation shows as settled. It then removes those entries one by one through removeMessage,
 * which takes the list lock again, and afterwards logs what is left and schedules a broadcast so
 * that a screen can show the remainder. Every access to remainingMessages in this object happens
 * inside synchronized blocks on the list itself, while process also holds the object's own
 * monitor.
 */
package app.config

import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.manager.Conversation
import app.manager.Message
import app.manager.Message2
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import infrastructure.Infrastructure

object RemainingMonitorMessages {
    /**
     * Code here touches this list only while holding its own lock, which keeps it consistent with
     * the copy taken in process.
     */
    val remainingMessages = mutableListOf<Message>()

    fun showRemainingMessages() {
        val intent = Intent("scc_display_remaining_monitor_messages").apply {
            setPackage("com.torvitec.rainbow.smartcallcontrol")
        }
        // Posting to the main looper lets callers on any thread trigger the broadcast, which is
        // sent about five seconds after the call and only to the app's own package.
        Handler(Looper.getMainLooper()).postDelayed({
            MyApplication.appContext.sendBroadcast(intent)
        }, 5000)
    }

    fun logRemainingMessages() {
        synchronized(remainingMessages) {
            var msg = ""
            remainingMessages.forEach {
                val messageId = it.messageId
                val state = it.deliveryState
                val k = it.content
                msg += "\n messageId:" + messageId + " deliveryState:" + state + " " + AppLog.maskDigits(k)
            }
            AppLog.logDebug("RemainingMonitorMessages", "log remaining:'$msg'")
        }
    }

    /**
     * Returns each message id followed by a space, e.g. "a b " for ids a and b; process logs only
     * the length of this string.
     */
    fun describeConversationMessages(conversation: Conversation): String {
        var old = ""
        conversation.messages.snapshot().forEach {
            old += it.messageId + " "
        }
        return old
    }

    fun removeMessage(message: Message) {
        synchronized(remainingMessages) {
            AppLog.logDebug("RemainingMonitorMessages", "remove " + message.messageId)
            AppLog.logDebug(
                "RemainingMonitorMessages",
                "remove before:" + describeRemainingMessages()
            )
            // Matches by messageId, so every entry with that id is removed, and an id that is not
            // in the list changes nothing.
            remainingMessages.removeIf { message.messageId == it.messageId }
            AppLog.logDebug("RemainingMonitorMessages", "remove after:" + describeRemainingMessages())
        }
    }

    fun describeRemainingMessages(): String {
        synchronized(remainingMessages) {
            var old = ""
            remainingMessages.forEach {
                old += it.messageId + " "
            }
            return old
        }
    }

    /**
     * Drops pending monitor messages that the server no longer needs to resend (or that predate
     * the conversation's last message). Free/busy messages dated before the last free/busy message
     * still waiting to be resent are also deleted from the conversation.
     */
    @Synchronized
    fun process() {
        try {
            val remainingMessages: MutableList<Message>
            synchronized(RemainingMonitorMessages.remainingMessages) {
                // Working on a copy lets the loops below run without the list lock, while
                // removeMessage edits the shared list under that lock.
                remainingMessages = RemainingMonitorMessages.remainingMessages.toMutableList()
            }
            if (MyConfiguration.isGlobalOrIntouch && remainingMessages.isNotEmpty()) {
                val conversation = ConversationCache.getConversation(MyConfiguration.adminBotName)
                if (!conversation.isLoaded) {
                    Infrastructure.InstanceHolder.getInstance().chatMgr.loadConversation(conversation)
                }
                AppLog.logDebug(
                    "RemainingMonitorMessages", "clean remaining:'" + describeRemainingMessages()
                            + "' conversation length:'" + describeConversationMessages(conversation).length
                            + "' unreadMessageNumber:'" + conversation.unreadMessageNumber + "'")

                // Its timestamp is the cut-off for queued messages that the conversation does not
                // contain; with no last message, the cut-off is 0.
                val currentDateMessageOnServer = conversation.lastMessage
                val messagesToRemove = mutableListOf<Message>()

                var oldestLogoutMessageFoundOnServer: Message? = null
                remainingMessages.forEach {
                    val messageId = it.messageId
                    val message2 = conversation.getMessage(messageId)
                    // Example: with the last message at timestamp 1000, a missing queued message
                    // at 900 is dropped, while one at 1100 is kept for a later pass.
                    if (message2 == null) {
                        if (it.timestamp < (currentDateMessageOnServer?.timestamp ?: 0L)) {
                            messagesToRemove.add(it)
                        }
                    } else {
                        // A message found in the conversation counts as settled unless it is still
                        // TO_RESENT. A TO_RESENT free or busy message becomes the reference for
                        // the second pass, and each later match overwrites it, so the last one in
                        // list order wins.
                        if (message2.deliveryState != Message2.DeliveryState.TO_RESENT) {
                            messagesToRemove.add(it)
                        } else {
                            if (message2.content!!.contains("free") || message2.content!!.contains("busy")) {
                                oldestLogoutMessageFoundOnServer = message2
                            }
                        }
                    }
                }

                // Queued free or busy messages dated before the reference are dropped from the
                // queue and also deleted from the conversation; an entry listed twice in
                // messagesToRemove is harmless because removal by id repeats nothing.
                oldestLogoutMessageFoundOnServer?.let { oldestLogoutMessage ->
                    remainingMessages.forEach {
                        if (it.date!! < oldestLogoutMessage.date) {
                            if (it.content!!.contains("free") || it.content!!.contains("busy")) {
                                messagesToRemove.add(it)
                                Infrastructure.InstanceHolder.getInstance().chatMgr.deleteMessage(conversation, it)
                            }
                        }
                    }
                }

                messagesToRemove.forEach {
                    removeMessage(it)
                }

                logRemainingMessages()
                showRemainingMessages()
            }
        } catch (e: Exception) {
            // Any exception, including a null content or date reaching the !! operators, is logged
            // here and skips the remaining steps.
            AppLog.logError("RemainingMonitorMessages", "clean $e")
        }
    }
}
