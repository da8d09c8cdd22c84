/*
 * Serializable leg record whose equality, hash and string form cover all four constructor values,
 * so legs sharing ids but differing in state or operation are distinct.
 */
package bribevik

import kotlinx.serialization.Serializable

@Serializable
class BribeVikLeg(
    val legId: String,
    val deviceId: String,
    val state: String?,
    val operation: String = ""
) {
    override fun hashCode(): Int {
        var result = legId.hashCode()
        result = 31 * result + deviceId.hashCode()
        // A null state contributes 0, so two legs that both lack a state still hash alike and
        // compare equal.
        result = 31 * result + (state?.hashCode() ?: 0)
        result = 31 * result + operation.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BribeVikLeg) return false
        if (legId != other.legId) return false
        if (deviceId != other.deviceId) return false
        if (state != other.state) return false
        if (operation != other.operation) return false
        return true
    }

    override fun toString(): String =
        "BribeVikLeg(legId=$legId, deviceId=$deviceId, state=$state, operation=$operation)"
}
