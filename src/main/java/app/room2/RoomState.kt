package app.room2

class RoomState(
    val userId: String?,
    xmppId: String?,
    val status: ParticipantStatus,
    val roomId: String?
)
