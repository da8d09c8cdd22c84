/*
 * Serializable message details of a notification. Equality and hashing are written by hand over
 * the four serialized fields, so Notification2's data-class equality depends on these values and
 * not on object identity.
 */
package app.notificationcenter

import app.room2.Room
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Message details attached to a notification.
 */

@Serializable
class NotificationContent (
    var messageId: String? = null,
    var messageText: String? = null,
    var peerJid: String? = null,
    var peer: String? = null
){
    /**
     * Not serialized and ignored by equals and hashCode.
     */
    @Transient
    var metadata: Room? = null

    /**
     * Compares exactly the fields that hashCode uses, which keeps the two consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is NotificationContent) {
            return false
        }

        if (messageId != other.messageId) return false
        if (messageText != other.messageText) return false
        if (peerJid != other.peerJid) return false
        if (peer != other.peer) return false

        return true
    }

    /**
     * Folds the fields in order as 31 * result + next, counting null as 0. For example, four null
     * fields give 0.
     */
    override fun hashCode(): Int {
        var result = messageId?.hashCode() ?: 0
        result = 31 * result + (messageText?.hashCode() ?: 0)
        result = 31 * result + (peerJid?.hashCode() ?: 0)
        result = 31 * result + (peer?.hashCode() ?: 0)
        return result
    }

    /**
     * The peer field is printed under the label peerId.
     */
    override fun toString(): String = "NotificationContent(messageId=$messageId, messageText=$messageText, peerJid=$peerJid, peerId=$peer)"
}
