package app.room2

import conference.Conference

interface RoomParticipantInfo {
    val jid: String
    val isLocked: Boolean
    val id: String
    val isModerator: Boolean
    /**
     * Typed as Conference, not as a MUC role; null while the room has no conference.
     */
    val role: Conference?
}
