/*
 * Serializable ACD group status; a missing reason list decodes as empty.
 */
package rest.telephony.hybrid

import kotlinx.serialization.Serializable

@Serializable
data class AcdGroupStatusResponse(
    val groupId: String?,
    val groupName: String?,
    val reasonList: List<AcdWithdrawReason> = emptyList()
)
