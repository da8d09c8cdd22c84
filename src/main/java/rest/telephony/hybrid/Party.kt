/*
 * Serializable party record: a number and role plus company, personal and display names.
 */
package rest.telephony.hybrid

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only companyName has a default; with default Json settings the other keys must be present, even
 * if null.
 */
@Serializable
@SerialName("com.torvitec.infra.rest.telephony.hybrid.Party")
data class Party(
    @SerialName("companyName") val companyName: String? = null,
    @SerialName("number") val number: String?,
    @SerialName("role") val role: String?,
    @SerialName("firstName") val firstName: String?,
    @SerialName("lastName") val lastName: String?,
    @SerialName("displayName") val displayName: String?
) {
    companion object
}
