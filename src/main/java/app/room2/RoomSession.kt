/*
 * Immutable serializable session record whose fields all default to null, so partial JSON still
 * decodes.
 */
package app.room2

import app.serializers.DateSerializer
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
data class RoomSession(
    val type: String? = null,
    val id: String? = null,
    val ownerId: String? = null,
    @Serializable(with = DateSerializer::class)
    val startDate: Date? = null
)
