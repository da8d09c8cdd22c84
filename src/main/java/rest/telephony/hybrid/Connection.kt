/*
 * Serializable record of one call connection: callId is required, and every other field, including
 * the identity, participant list and party, may be null.
 */
package rest.telephony.hybrid

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.telephony.hybrid.Connection")
data class Connection (
    val callId: String,
    val lci: String?,
    val endpointLci: String?,
    val endpointTel: String?,
    val endpointIm: String?,
    val identity: Identity?,
    val participants: List<Participant>?,
    val party: Party?,
)
