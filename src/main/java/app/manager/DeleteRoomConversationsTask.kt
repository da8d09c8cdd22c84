package app.manager

import kotlinx.coroutines.coroutineScope

internal class DeleteRoomConversationsTask(private val chatMgr: ChatManager) {
    suspend fun run() {
        val conversations = chatMgr.conversations.getItems()
        val roomConversations: MutableList<Conversation> = ArrayList()
        for (conversation in conversations) {
            // Only conversations with an attached room are collected; an empty list still goes to
            // the delete coroutine.
            if (conversation.room != null) {
                roomConversations.add(conversation)
            }
        }
        val coroutine = DeleteConversationsCoroutine(roomConversations, chatMgr)
        coroutineScope { coroutine.invoke() }
    }
}
