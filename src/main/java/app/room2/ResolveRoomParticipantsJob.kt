/*
 * Resolves the given participants through the room manager's contact directory, with no listener
 * notification afterwards.
 */
package app.room2

import contact.Contact
import java.util.LinkedHashSet

class ResolveRoomParticipantsJob(
    private val manager: RoomManager,
    private val participants: LinkedHashSet<Contact>
) {
    suspend fun resolve() {
        manager.contactManager.resolveDirectoryContacts(participants)
    }
}
