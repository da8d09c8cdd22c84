/*
 * Serializable call participant holding a role, phone and IM endpoints, and an identity.
 */
package rest.telephony.hybrid

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only identity is a var, so it can be replaced after decoding.
 */
@Serializable
@SerialName("com.torvitec.infra.rest.telephony.hybrid.Participant")
data class Participant(
    @SerialName("role") val role: String?,
    @SerialName("endpointTel") val endpointTel: String?,
    @SerialName("endpointIm") val endpointIm: String?,
    @SerialName("identity") var identity: Identity?
) {
    companion object
}
