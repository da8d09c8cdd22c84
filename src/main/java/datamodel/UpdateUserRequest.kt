/*
 * Immutable serializable request of user profile fields, all nullable, including lists of phone
 * number and email bodies and a free-form JSON object for custom data.
 */
package datamodel

import app.user2.UpdateUserEmailBody
import app.user2.UpdateUserPhoneNumberBody
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * No property has a default, so under default Json settings decoding needs every key present in
 * the input, even when its value is null.
 */
@Serializable
@SerialName("com.torvitec.sdkdatamodel.UpdateUserRequest")
data class UpdateUserRequest(
    val firstName      : String?,
    val lastName       : String?,
    val loginEmail     : String?,
    val nickName       : String?,
    val title          : String?,
    val jobTitle       : String?,
    val phoneNumbers   : List<UpdateUserPhoneNumberBody>?,
    val emails         : List<UpdateUserEmailBody>?,
    val country        : String?,
    val language       : String?,
    val isInitialized  : Boolean?,
    val guestMode      : Boolean?,
    val timeZone       : String?,
    val customData     : JsonObject?,
) {
    /**
     * Convenience form that sets only lastName and timeZone and passes null for every other field.
     */
    constructor(lastName: String?, timeZone: String?) : this(
        firstName          = null,
        lastName           = lastName,
        loginEmail         = null,
        nickName           = null,
        title              = null,
        jobTitle           = null,
        phoneNumbers       = null,
        emails             = null,
        country            = null,
        language           = null,
        isInitialized      = null,
        guestMode          = null,
        timeZone           = timeZone,
        customData         = null
    )
}
