/*
 * Runs deleteConversationCoroutine inside its own coroutine scope and passes its result straight
 * back.
 */
package app.manager

import infra.rest.listeners.RainbowResult
import kotlinx.coroutines.coroutineScope

@Suppress("TooGenericExceptionThrown")
suspend fun ChatManager.deleteConversationTask(conversation: Conversation): RainbowResult<Unit> {
    return coroutineScope { deleteConversationCoroutine(conversation) }
}
