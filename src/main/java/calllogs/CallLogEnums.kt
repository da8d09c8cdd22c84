/*
 * Defines the enums that group call logs serialize. Each @SerialName gives the lowercase JSON
 * string for its constant, so a constant can be renamed without changing the wire format.
 */
package calllogs

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Whether a group call came in or went out. */
@Serializable
enum class Direction {
    @SerialName("incoming") INCOMING,
    @SerialName("outgoing") OUTGOING,
}

/** How a group call ended. */
@Serializable
enum class Status {
    @SerialName("answered") ANSWERED,
    @SerialName("missed") MISSED,
}

/** What a call log party is: a user of the server or an outside number. */
@Serializable
enum class PartyType {
    @SerialName("user") USER,
    @SerialName("external") EXTERNAL,
}
