/*
 * Callbacks for a conversation being added or changed, each passing the related message.
 */
package infrastructure

import app.manager.Conversation
import app.manager.Message2

/**
 * Both callbacks default to no-ops.
 */
interface ConversationListener {
    fun onConversationAdded(conversation: Conversation, message: Message2) {}
    fun onConversationChanged(conversation: Conversation, message: Message2) {}
}
