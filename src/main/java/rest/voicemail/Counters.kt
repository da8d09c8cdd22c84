package rest.voicemail

import kotlinx.serialization.Serializable

/**
 * A null count is distinct from the zero that the no-argument constructor sets.
 */
@Serializable
data class Counters(
    val unread: Int?,
    val total: Int?
) {
    // Both fields are required when deserializing; zero counters only for local defaults
    constructor() : this(0, 0)
}
