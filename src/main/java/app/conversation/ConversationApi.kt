package app.conversation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A conversation as the server's conversations API describes it; type is "user", "room" or "bot".
 */
@Serializable
data class ConversationApi(
    val id: String,
    val peerId: String? = null,
    @SerialName("jid_im") val jid: String,
    val type: String? = null,
    val name: String? = null,
    val unreadMessageNumber: Int = 0,
    val lastMessageText: String? = null,
    val lastMessageSender: String? = null,
    val lastMessageDate: String? = null
)
