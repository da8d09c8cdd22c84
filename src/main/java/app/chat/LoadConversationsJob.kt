package app.chat

import app.manager.Conversation

fun loadConversations(
  	conversationMgr: Conversation,
) {
  	// Only passes the load event on to the manager. No database work happens here.
  	conversationMgr.onConversationsLoaded()
}
