/*
 * Serializable request setting an agent's state within one ACD group, with optional password and
 * reason.
 */
package rest.telephony.hybrid

import kotlinx.serialization.Serializable

@Serializable
data class AcdRequest(
    val agentId: String,
    val groupId: String,
    val state: String,
    val password: String?,
    val reason: String?
) {
    /**
     * Passes null as the password, so callers without one can omit it.
     */
    constructor(agentId: String, groupId: String, state: String, reason: String?) :
            this(agentId, groupId, state, null, reason)
}
