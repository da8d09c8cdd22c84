/*
 * Holds a channel participant decoded from JSON; only id is required, and type also reads from the
 * key "affiliation".
 */
package app.channel

import infrastructure.Infrastructure
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
class ChannelUser(
    val id: String,
    val companyName: String? = null,
    val loginEmail: String? = null,
    val companyId: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val subscribed: Boolean = false,
    val invited: Boolean = false,
    @JsonNames("affiliation")
    val type: ChannelRole? = null
) {
    // Without an explicit value, built from first and last name in the preferred order
    val displayName: String? = null
        get() {
            val displayName = field
            if (displayName != null) {
                return displayName
            }
            // Missing names become empty; trim drops the leftover space.
            val firstName = firstName.orEmpty().trim()
            val lastName = lastName.orEmpty().trim()
            // Order "0" puts first name first and "1" last name first, so A and B under "1" give
            // "B A".
            val order = Infrastructure.InstanceHolder.getInstance().platformServices.prefsStore.getNameOrder()
            return if (order == "0") {
                "$firstName $lastName".trim()
            } else if (order == "1") {
                "$lastName $firstName".trim()
            } else {
                // Any other order value yields null even when names are set.
                null
            }
        }
}
