/*
 * Each status holds its server string twice: SerialName is used for kotlinx decoding, where an
 * unlisted string fails, and value is used by fromValue, which ignores case and falls back to
 * UNKNOWN, e.g. "Accepted" gives ACCEPTED.
 */
package app.room2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Status of a user in a room, as the server writes it ("invited", "accepted" ...).
 */
@Serializable
enum class ParticipantStatus(val value: String) {
    @SerialName("invited") INVITED("invited"),
    @SerialName("accepted") ACCEPTED("accepted"),
    @SerialName("pending") PENDING("pending"),
    @SerialName("unsubscribed") UNSUBSCRIBED("unsubscribed"),
    @SerialName("deleted") DELETED("deleted"),
    @SerialName("unknown") UNKNOWN("unknown");

    companion object {
        /**
         * A null or unknown value gives UNKNOWN.
         */
        fun fromValue(value: String?): ParticipantStatus =
            entries.firstOrNull { it.value.equals(value, ignoreCase = true) } ?: UNKNOWN
    }
}
