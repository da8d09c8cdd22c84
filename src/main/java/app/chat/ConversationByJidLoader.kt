/*
 * Loads the stored conversation for a jid, appends its stored chat records as messages, notifies
 * observers, and starts a refresh it does not wait for.
 */
package app.chat

import logging.Logger
import app.manager.Conversation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun DatabaseMgr.getConversationByJid(jid: String): Conversation? {
    val chatDao = database.coreDao()
    val conversation = chatDao.updateContainer(jid)?.toConversation()
    // Without a stored conversation, chat records are never queried.
    if (conversation == null) {
        return null
    }
    Logger.e("DatabaseMgr", "Conversation found with jid $jid")

    val chatRecords = database.coreDao().updateRoomName(jid)
    val chatList = chatRecords.map { it.toMessage() }
    Logger.e("DatabaseMgr", "Chat database for $jid contains : ${chatList.size} chats")

    conversation.messages.items.addAll(chatList)
    conversation.messages.notifyChanged()

    // The refresh runs in scope, so the conversation may return before refreshing finishes.
    scope.launch(Dispatchers.Default) {
        conversation.refresh()
    }

    return conversation
}
