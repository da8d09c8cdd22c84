/*
 * Serializable container record: an id, an editable name and description, and the JIDs of its
 * rooms.
 */
package app.room.container

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.manager.room.container.Container")
data class Container(
    val id: String,
    var name: String,
    var description: String? = null,
    var rooms: MutableList<String> = mutableListOf()
) {
    /**
     * Yields an empty id and name, no description and an empty room list.
     */
    constructor() : this("", "")
}
