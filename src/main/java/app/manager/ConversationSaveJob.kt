/*
 * Resolves the given set of directory contacts through the chat's contact cache manager.
 */
package app.manager

import contact.Contact

private class ConversationSaveJob(private val chat: ChatManager, private val set: MutableSet<Contact>) {
    suspend fun run() {
        chat.contactCacheMgr.resolveDirectoryContacts(set)
    }
}
