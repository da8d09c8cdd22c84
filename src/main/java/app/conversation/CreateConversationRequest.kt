/*
 * Request body for creating a conversation; peerId and type have no defaults.
 */
package app.conversation

import kotlinx.serialization.Serializable

@Serializable
data class CreateConversationRequest(
    val peerId: String,
    val type: String
) {

    companion object
}
