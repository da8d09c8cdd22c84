/*
 * Plain snapshot of a participant's identity, status and room, without serialization.
 */
package app.room2

class RoomState(
    val userId: String?,
    val jid: String?,
    val status: ParticipantStatus,
    val roomId: String?
)
