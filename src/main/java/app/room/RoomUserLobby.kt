/*
 * Serializable lobby entry for a room, the element type of getLobbiesStatus; additionDate is
 * parsed with DateSerializer and defaults to null, while the request status and both flags are
 * mutable so they can be updated in place.
 */
package app.room

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.serializers.DateSerializer
import java.util.Date

@Serializable
@SerialName("com.torvitec.infra.rest.room.RoomUserLobby")
class RoomUserLobby(
    val id: String,
    val name: String,
    val topic: String,
    @Serializable(with = DateSerializer::class)
    val additionDate: Date? = null,
    var roomAccessRequestStatus: RoomAccessRequestStatus?,
    var lastStatusUpdateAck: Boolean,
    var hideRoomAccessRequest: Boolean,
)
