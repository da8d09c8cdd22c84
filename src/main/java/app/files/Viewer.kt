/*
 * Serialized by kotlinx as an object with viewerId and type, the type in lower case; a missing
 * field decodes to an empty id or USER.
 */
package app.files

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A user, room, channel or company administrator allowed to see a file.
 */
@Serializable
@SerialName("com.torvitec.infra.manager.files.RainbowFileViewer")
class Viewer(
    @SerialName("viewerId")
    var id: String = "",
    var type: Type = Type.USER,
) {
    @Serializable
    enum class Type {
        @SerialName("user") USER,
        @SerialName("room") ROOM,
        @SerialName("channel") CHANNEL,
        @SerialName("companyadmin") COMPANYADMIN,
    }
}
