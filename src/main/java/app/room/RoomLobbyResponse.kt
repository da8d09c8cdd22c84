/*
 * Serializable payload that pairs one RoomLobbyRoomInfo under "room" with a RoomParticipant list
 * under "lobby".
 */
package app.room

import app.room2.RoomParticipant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.room.RoomLobbyResponse")
data class RoomLobbyResponse(
    val room: RoomLobbyRoomInfo,
    val lobby: List<RoomParticipant>
)
