package app.conversation

import kotlinx.serialization.Serializable

/**
 * The payload of a conversation event.
 */
@Serializable
data class ConversationEventApi(
    val name: String? = null,
    val id: String? = null,
    val peerId: String? = null,
    val action: String? = null
)
