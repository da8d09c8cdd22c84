/*
 * Watches the pending-send list and sends its message once that message becomes the list's head,
 * so sends keep list order.
 */
package app.manager

import list.ListChangeListener

internal class PendingSendListener : ListChangeListener {
    private val message: Message2
    private val conversation: Conversation
    private val notify: Boolean
    private val chat: ChatManager

    constructor(chat: ChatManager, message: Message2, conversation: Conversation, notify: Boolean) {
        this.chat = chat
        this.message = message
        this.conversation = conversation
        this.notify = notify
    }

    override fun onListChanged() {
        // An empty list has no head, so the change is ignored.
        if (!this.chat.pendingSendMessages.items.isEmpty()) {
            val message = this.chat.pendingSendMessages.snapshot()[0]
            if (message == this.message) {
                // Detaching first means later list changes cannot send the same message a second
                // time.
                this.chat.pendingSendMessages.removeListener(this)
                this.chat.sendMessage(this.message, this.conversation, this.notify)
                this.chat.pendingSendMessages.remove(this.message)
            }
        }
    }
}
