/*
 * Serializable negotiation settings: a set of ICE candidate types written through a custom set
 * serializer, plus a TURN server count that defaults to two.
 */
package app.manager

import com.torvitec.infra.xmpp.packetextension.jingle.CandidateType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.manager.Negotiation")
data class Negotiation(
    @Serializable(with = CandidateTypeSetSerializer::class)
    val iceFiltering: Set<CandidateType> = HashSet(),
    val turnSrvCount: Int = 2
) {
    companion object
}
