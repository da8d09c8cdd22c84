/*
 * Serializable withdraw reason; both id and name are required, non-null strings.
 */
package rest.telephony.hybrid

import kotlinx.serialization.Serializable

@Serializable
data class AcdWithdrawReason(
    val id: String,
    val name: String
)
