package app.manager

import infra.rest.listeners.RainbowResult
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import logging.Logger

@Suppress("TooGenericExceptionThrown")
/**
 * Delete a list of existing conversations.
 *
 * @param conversations the list of conversations to delete
 * @return a result when all conversations have been deleted
 */
suspend fun ChatManager.deleteConversationsCoroutine(conversations: List<Conversation>): RainbowResult<Unit> {
     val TAG = "ChatMgr"

     Logger.info(TAG, ">deleteConversations")

     // An empty list succeeds without running any deletion.
     if (conversations.isEmpty()) {
         Logger.warn(TAG, "No conversation to delete given")
         return RainbowResult.success(Unit)
     }

     val list = coroutineScope {
         conversations.map {
             // Deletions run concurrently; a thrown exception cancels the others and propagates
             // from coroutineScope.
             async { deleteConversationTask(it) }
         }.awaitAll()
     }

     if (list.isNotEmpty() && list.any { it.isSuccess.not() }) {
         // Reports the first error found; a failure with no error throws IllegalStateException.
         return RainbowResult.failure(list.first { it.error != null }.error ?: throw IllegalStateException())
     }

     return RainbowResult.success(Unit)
}
