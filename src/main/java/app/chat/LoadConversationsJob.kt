package app.chat

import app.manager.ChatManager

/**
 * Only tells the ChatManager, through onConversationsLoaded, that conversations have loaded.
 */
fun loadConversations(
  	conversationMgr: ChatManager,
) {
  	conversationMgr.onConversationsLoaded()
}
