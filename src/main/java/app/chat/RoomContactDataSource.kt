/*
 * Converts a stored room-contact row into a RoomParticipant, mapping the role text to a MUC role
 * and the status through ParticipantStatus, and returns null when the contact cache has no contact
 * for the row's id.
 */
package app.chat

import logging.Logger
import app.room2.ParticipantStatus
import app.room2.RoomParticipant
import infrastructure.Infrastructure
import org.jivesoftware.smackx.muc.MUCRole

data class RoomContactDataSource(
    val id: String,
    val jid: String,
    val lastUpdate: Long,
    val status: String?,
    val role: String?,
    val invitingUserId: String?,
    val roomId: String
) {
    fun toContact(): RoomParticipant? {
        val contact = RoomParticipant()
        contact.userId = id
        contact.jid = jid

        // Matching ignores case; a null or unrecognised role such as "admin" becomes MUCRole.none.
        contact.role =
            when (role?.lowercase()) {
                "guest" -> MUCRole.visitor
                "user" -> MUCRole.participant
                "moderator" -> MUCRole.moderator
                else -> MUCRole.none
            }

        contact.status = ParticipantStatus.fromValue(status)
        // Only whether a cached contact exists matters; none of its data is copied into the
        // participant.
        val contactData = Infrastructure.InstanceHolder.getInstance().contactCacheMgr.getContactFromIdInternal(id)
        if (contactData == null) {
            Logger.warn("RoomContactDataSource", "contact is null for id " + id)
            return null
        } else {
            contact.invitingUserId = invitingUserId
            return contact
        }
    }
}
