/*
 * Collects each conversation in a snapshot of the chat manager's list that has a room attached,
 * then deletes them in one batch call, so the loop never walks the live list.
 */
package app.manager


internal class DeleteRoomConversationsTask(private val chatMgr: ChatManager) {
    suspend fun run() {
        val conversations = chatMgr.conversations.snapshot()
        val roomConversations: MutableList<Conversation> = ArrayList()
        for (conversation in conversations) {
            if (conversation.room != null) {
                roomConversations.add(conversation)
            }
        }
        chatMgr.deleteConversationsCoroutine(roomConversations)
    }
}
