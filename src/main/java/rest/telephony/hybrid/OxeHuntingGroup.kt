/*
 * Hunting group number and name, decoded from the hunting group info response.
 */
package rest.telephony.hybrid

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding fails if either key is missing.
 */
@Serializable
@SerialName("com.torvitec.infra.rest.telephony.hybrid.OxeHuntingGroup")
data class OxeHuntingGroup(
    @SerialName("huntingGroupNumber") val huntingGroupNumber: String,
    @SerialName("huntingGroupName") val huntingGroupName: String
) {
    companion object
}
