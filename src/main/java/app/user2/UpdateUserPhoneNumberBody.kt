/*
 * Serializable request body for editing a user's phone number; every field is nullable and
 * defaults to null, so callers set only what they change.
 */
package app.user2

@kotlinx.serialization.Serializable
@kotlinx.serialization.SerialName("com.torvitec.infra.rest.user.UpdateUserPhoneNumberBody")
data class UpdateUserPhoneNumberBody(
    val number: String? = null,
    val isVisibleByOthers: Boolean? = null,
    val type: String? = null,
    val deviceType: String? = null,
    val shortNumber: String? = null,
    val systemId: String? = null,
    val redirectNumber: String? = null
)
