/*
 * Serialized by its constant names, RECEIVED and SENT.
 */
package status

import kotlinx.serialization.Serializable

/**
 * Direction of an invitation: received by the user or sent by the user.
 */
@Serializable
enum class InviteType {
    RECEIVED,
    SENT,
}
