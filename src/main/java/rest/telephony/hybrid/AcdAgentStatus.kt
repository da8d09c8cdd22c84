/*
 * A decoded ACD agent status. A state absent from the JSON decodes as UNKNOWN, and the other
 * fields decode as null or false.
 */
package rest.telephony.hybrid

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The ACD agent's status, as GET /api/rainbow/telephony/v1.0/acd/status and the "acdagent" message
 * carry it.
 */
@Serializable
data class AcdAgentStatus(
    val currentGroupId: String? = null,
    val state: AgentState = AgentState.UNKNOWN,
    val agentId: String? = null,
    val passwordPresence: Boolean = false,
    val reason: String? = null,
) {
    @Serializable
    enum class AgentState(val value: String) {
        /**
         * Each constant carries its wire name twice: SerialName is used when decoding JSON, and
         * value is used by fromValue for plain strings. The two must stay equal.
         */
        @SerialName("loggedOn") LOGGED_ON("loggedOn"),
        @SerialName("loggedOff") LOGGED_OFF("loggedOff"),
        @SerialName("withdrawn") WITHDRAWN("withdrawn"),
        @SerialName("unknown") UNKNOWN("unknown");

        /**
         * fromValue is case-sensitive, so "LoggedOn" gives UNKNOWN, as does null.
         */
        companion object {
            /** Matches the server value; a missing or unknown one is UNKNOWN. */
            fun fromValue(value: String?): AgentState = entries.firstOrNull { it.value == value } ?: UNKNOWN
        }
    }
}
