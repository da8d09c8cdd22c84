/*
 * Resolves lobby participants against the contact directory, then notifies the room manager's
 * listeners only when that resolution reports success.
 */
package app.room2

import contact.Contact
import java.util.LinkedHashSet
import org.jivesoftware.smack.filter.AndFilter

class ResolveLobbyUsersJob(
    private val manager: RoomManager,
    private val participants: LinkedHashSet<Contact>,
    private val roomId: String
) {
    suspend fun resolve() {
        // A failed result skips notification entirely.
        if (manager.contactManager.resolveDirectoryContacts(participants).isSuccess) {
            val filter: AndFilter = RoomManager.invitationFilter
            manager.notifyRoomListeners()
        }
    }
}
