/*
 * Passes the contact's id and the given flag to the core DAO's setRoomActive, and does nothing for
 * a contact without an id.
 */
package app.chat

import contact.Contact
import kotlinx.coroutines.coroutineScope

suspend fun Contact.setContactIsRoster(repository: DatabaseMgr, value: Boolean) = coroutineScope {
    this@setContactIsRoster.id?.let { repository.database.coreDao().setRoomActive(it, value) }
}
