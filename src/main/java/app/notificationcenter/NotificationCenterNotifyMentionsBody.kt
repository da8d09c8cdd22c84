/*
 * Request body for notifyMentions: a list of mentioned identifiers plus the peer, its JID, and the
 * message id and text. Each JSON key equals its property name.
 */
package app.notificationcenter

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class NotificationCenterNotifyMentionsBody(
    @SerialName("mentioned")
    val mentioned: List<String>,
    @SerialName("peerJid")
    val peerJid: String,
    @SerialName("peer")
    val peer: String,
    @SerialName("messageId")
    val messageId: String,
    @SerialName("messageText")
    val messageText: String,
)
