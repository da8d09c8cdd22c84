package app.manager

import infra.rest.listeners.RainbowResult
import kotlinx.coroutines.coroutineScope
import model.Account

@Suppress("TooGenericExceptionThrown")
suspend fun ChatManager.deleteConversationTask(conversation: Account): RainbowResult<Unit> {
    // The cast throws ClassCastException when the Account is not a Conversation.
    return coroutineScope { deleteConversationCoroutine(conversation as Conversation) }
}
