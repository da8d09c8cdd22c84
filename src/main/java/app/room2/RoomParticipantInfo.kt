package app.room2

import app.rest.text.StringResolver
import conference.Conference

/**
 * Implementers must also satisfy StringResolver.
 */
interface RoomParticipantInfo: StringResolver {
    val jid: String
    val isLocked: Boolean
    val id: String
    val isModerator: Boolean
    /**
     * Typed as Conference, not as a MUC role.
     */
    val role: Conference
}
