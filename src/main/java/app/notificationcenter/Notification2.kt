/*
 * Serializable notification-center record. The JSON keys "owner" and "sender" map onto ownerId and
 * senderId, and DateSerializer converts the creation date. Every constructor property has a
 * default, so fields missing from the JSON still decode.
 */
package app.notificationcenter

import app.serializers.DateSerializer
import contact.Contact
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import java.util.Date

/**
 * An entry of the user's notification center.
 */

@Serializable
data class Notification2(
    var id: String = "",
    var type: String = "unknown",
    @SerialName("owner")
    var ownerId: String = "",
    @SerialName("sender")
    var senderId: String = "",
    var isRead: Boolean = false,
    @Serializable(with = DateSerializer::class)
    var creationDate: Date? = null,
    var content: NotificationContent = NotificationContent()
){

    /**
     * Declared in the body, so it is skipped by serialization and left out of the generated
     * equals, hashCode and copy.
     */
    @Transient
    var contact: Contact? = null

    /**
     * Overridden so contact is not printed.
     */
    override fun toString(): String = "Notification(id=$id, type=$type, ownerId=$ownerId, senderId=$senderId, isRead=$isRead, creationDate=$creationDate, content=$content)"
}
