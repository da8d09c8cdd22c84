/*
 * Serializable group voicemail counters: the group's id and name with a list of VoicemailCounter
 * entries.
 */
package rest.voicemail

import kotlinx.serialization.Serializable

@Serializable
data class GroupVoicemailCounterResponse(
        val groupId: String,
        val groupName: String,
        val messages: List<VoicemailCounter>
)
