/*
 * Serializable request that names an external callee number; calledNumber and correlatorData are
 * optional and default to null when absent from the input.
 */
package rest.telephony.hybrid

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.telephony.hybrid.ConsultationRequest")
data class ConsultationRequest (
    val calleeExtNumber: String,
    val calledNumber: String? = null,
    val correlatorData: String? = null,
) {
    // Serialized, but not part of equals/hashCode/toString
    val calleeIntNumber: String = ""
    val calleePbxId: String = ""
}
