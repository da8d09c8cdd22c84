/*
 * Serializable room tag with a label and optional color and emoji.
 */
package app.room2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.manager.room.RoomTag")
data class RoomTag(
    var tag: String,
    var color: String? = null,
    var emoji: String? = null
)
