package app.manager

import contact.ErrorFactory
import logging.Logger
import app.network.api.RetrofitBuilder
import app.user2.UserMessageDetailBody
import app.user2.UserMessagesBody
import infra.rest.listeners.RainbowResult

class RetrieveMessagesCoroutine(
    private val messages: List<UserMessageDetailBody>,
    private val owner: ChatMgr
) {

    /**
     * Sends the whole list in one request for the current user; an empty list is refused locally
     * as a failure, so no request is made.
     */
    suspend fun retrieve(): RainbowResult<*> {
        Logger.info(TAG, ">retrieveMessagesById")
        if (messages.isEmpty()) {
            Logger.warn(TAG, "messages is empty >return")
            return ErrorFactory.failure("messages is empty >return")
        }
        return RetrofitBuilder.getPbxService().createIm(
            owner.userData.userId(),
            UserMessagesBody(messages)
        )
    }

    private companion object {
        const val TAG = "ChatMgr"
    }
}
