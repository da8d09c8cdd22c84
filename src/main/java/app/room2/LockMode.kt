/*
 * Serialized by constant name, so JSON holds "LOCK" or "UNLOCK".
 */
package app.room2

import kotlinx.serialization.Serializable

/**
 * Whether users may register to a room by themselves (its autoRegister setting).
 */
@Serializable
enum class LockMode {
    LOCK,
    UNLOCK
}
