/*
 * Decoded from JSON where the address sits under the key email; a missing type means WORK, and
 * Contact.email prefers the first WORK entry.
 */
package contact

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One e-mail address of a contact and its kind. */
@Serializable
class ContactField(
    @SerialName("email") val value: String? = null,
    val type: ContactFieldType = ContactFieldType.WORK
) {
    /**
     * Serialized as the lowercase names work, home, mobile, other and custom.
     */
    @Serializable
    enum class ContactFieldType {
        @SerialName("work") WORK,
        @SerialName("home") HOME,
        @SerialName("mobile") MOBILE,
        @SerialName("other") OTHER,
        @SerialName("custom") CUSTOM
    }
}
