/*
 * Posts a batch of message details to the IM endpoint under the owner's configured user id and
 * returns the service result.
 */
package app.manager

import contact.ErrorFactory
import logging.Logger
import app.network.api.RetrofitBuilder
import app.user2.UserMessageDetailBody
import app.user2.UserMessagesBody
import app.user2.UserMessagesResponse
import infra.rest.listeners.RainbowResult

internal class RetrieveMessagesCoroutine(
    private val messages: List<UserMessageDetailBody>,
    private val owner: ChatManager
) {

    suspend fun retrieve(): RainbowResult<List<UserMessagesResponse>> {
        Logger.info(TAG, ">retrieveMessagesById")
        // An empty batch returns a failure result built by ErrorFactory without making any network
        // request.
        if (messages.isEmpty()) {
            Logger.warn(TAG, "messages is empty >return")
            return ErrorFactory.failure("messages is empty >return")
        }
        return RetrofitBuilder.pbxService.createIm(
            owner.configStore.userId,
            UserMessagesBody(messages)
        )
    }

    private companion object {
        const val TAG = "ChatMgr"
    }
}
