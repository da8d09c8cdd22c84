/*
 * Every property has a default, so a decoded item that lacks a key gets an empty name, INACTIVE
 * and false flags. Statuses are read from their lowercase names.
 */
package contact

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A feature of the user's profile that the "what's new" list announces. */
@Serializable
class WhatsNewItem(
    val name: String = "",
    val status: ItemStatus = ItemStatus.INACTIVE,
    val isAlwaysOn: Boolean = false,
    val isForced: Boolean = false
) {
    @Serializable
    enum class ItemStatus {
        @SerialName("active") ACTIVE,
        @SerialName("inactive") INACTIVE
    }
}
