/*
 * Serializable request body for transferCall carrying the held call's id; equality, hash and
 * string form all derive from that single value.
 */
package bribevik

import kotlinx.serialization.Serializable

@Serializable
class TransferRequest(val heldCallId: String) {
    override fun hashCode(): Int  = heldCallId.hashCode()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TransferRequest) return false
        if (heldCallId != other.heldCallId) return false
        return true
    }

    override fun toString(): String = "TransferRequest(heldCallId=$heldCallId)"
}
