/*
 * A single constant, serialized by name as "DEFAULT".
 */
package app.room2

import kotlinx.serialization.Serializable

/**
 * Kind of room an open invitation leads to.
 */
@Serializable
enum class RoomType {
    DEFAULT
}
