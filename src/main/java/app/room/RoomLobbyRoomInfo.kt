/*
 * Serializable room summary whose roomId and displayName are read and written under the wire keys
 * "id" and "name".
 */
package app.room

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.room.RoomLobbyRoomInfo")
data class RoomLobbyRoomInfo(
    @SerialName("id")
    val roomId: String,
    @SerialName("name")
    val displayName: String,
    val hasLobby: Boolean,
)
