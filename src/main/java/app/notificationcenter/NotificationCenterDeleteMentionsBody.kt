/*
 * Request body for deleteMentions in NotificationCenterService, serialized under the keys
 * mentioned, peerJid and messageId.
 */
package app.notificationcenter

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class NotificationCenterDeleteMentionsBody(
    @SerialName("mentioned")
    val mentioned: List<String>,
    @SerialName("peerJid")
    val peerJid: String,
    @SerialName("messageId")
    val messageId: String,
)
