/*
 * Resends a conversation's messages that are SENT and not isFromMam, or marked TO_RESENT, one at a
 * time with a pause between them.
 */
package app.manager

import kotlinx.coroutines.delay
import logging.Logger
import privacy.SdpCleaner
import kotlinx.coroutines.sync.withLock

internal class ResendMessagesJob(private val conversation: Conversation, private val chat: ChatManager) {
    suspend fun run() {
        val toResend = conversation.messages.snapshot().filter { message ->
            message.deliveryState == Message2.DeliveryState.SENT && !message.isFromMam || message.deliveryState == Message2.DeliveryState.TO_RESENT
        }

        toResend.forEach { message ->
            val content = SdpCleaner.clean(message.content)
            Logger.debug("ChatMgr", "ResentMessage : content=$content id=${message.id} deliveryState=${message.deliveryState} isFromMam=${message.isFromMam}")
            chat.sendMessage(message, conversation, true)
            delay(300)
            // Updates and refreshes run under the chat mutex; the list notification happens after
            // the lock is released.
            chat.mutex.withLock {
                conversation.updateMessage(message)
                conversation.refresh()
                chat.refreshConversations()
            }
            conversation.messages.notifyChanged()
        }
    }
}
