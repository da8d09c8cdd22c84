/*
 * Deletes a conversation on the server, then removes it from memory and the local database only if
 * the server call succeeded. The server's result is returned unchanged.
 */
package app.manager

import infra.rest.listeners.RainbowResult
import app.network.api.RetrofitBuilder
import kotlinx.coroutines.coroutineScope
import logging.Logger

@Suppress("TooGenericExceptionThrown", "TooGenericExceptionCaught")
/**
 * Delete an existing conversation.
 *
 * @param conversation the conversation to delete
 * @return a result when conversation is deleted
 */
suspend fun ChatManager.deleteConversationCoroutine(conversation: Conversation): RainbowResult<Unit> = coroutineScope {
     val TAG = "ChatMgr"

     Logger.info(TAG, "delete conversation : $conversation")

     // A conversation without a server id is only removed locally and reported as a success.
     if (conversation.id.isEmpty()) {
         Logger.error(TAG, ">onDeletionSuccess")
         deleteConversation(conversation)
         return@coroutineScope RainbowResult.success(Unit)
     }

     val result = RetrofitBuilder.pbxService.deleteConversation(configStore.userId ?: "", conversation.id)
     if (result.isSuccess) {
         deleteConversation(conversation)
     }
     result
}
