package rest.telephony.hybrid

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Deflected call request.
 */
@Serializable
@SerialName("com.torvitec.infra.rest.telephony.hybrid.DeflectRequest")
data class DeflectRequest (
    /**
     * The number of the deflected callee.
     */
    val calleeExtNumber: String,
) {
    // Serialized, but not part of equals/hashCode/toString
    val calleeIntNumber: String = ""
    /**
     * These defaults are empty strings and are not constructor parameters, so callers can never
     * set them here.
     */
    val calleePbxId: String = ""
}
