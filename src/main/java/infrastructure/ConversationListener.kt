package infrastructure

import app.manager.Conversation
import app.manager.Message2

/**
 * Both callbacks default to no-ops; only the added case may get a null conversation.
 */
interface ConversationListener {
    fun onConversationAdded(conversation: Conversation?, message: Message2?) {}
    fun onConversationChanged(conversation: Conversation, message: Message2?) {}
}
