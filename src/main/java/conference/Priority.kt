/*
 * Serialized by constant name, so renaming one changes the value sent and accepted.
 */
package conference

import kotlinx.serialization.Serializable

/**
 * Video quality level of a conference publisher, from the lowest to the highest sub-stream.
 */
@Serializable
enum class Priority {
    LOW,
    MEDIUM,
    HIGH
}
