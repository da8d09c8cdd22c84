/*
 * With no SerialName annotations, the constant names are the serialized values, in order from LOW
 * to HIGH.
 */
package conference

import kotlinx.serialization.Serializable

/**
 * Temporal layer of a simulcast video stream, sent with a conference update.
 */
@Serializable
enum class TemporalLevel {
    LOW,
    MEDIUM,
    HIGH
}
