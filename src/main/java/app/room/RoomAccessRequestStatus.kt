/*
 * Serialized under lowercase names, so JSON "pending" decodes to PENDING; any other string fails
 * to decode.
 */
package app.room

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * State of a user's request to enter a room through its lobby.
 */
@Serializable
enum class RoomAccessRequestStatus {
    @SerialName("pending") PENDING,
    @SerialName("accepted") ACCEPTED,
    @SerialName("rejected") REJECTED
}
