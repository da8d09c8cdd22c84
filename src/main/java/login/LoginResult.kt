/*
 * The defaults let an answer without a token or user still decode. The secondary constructor
 * builds a result for a known contact with an empty token.
 */
package login

import contact.Contact
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** What the server answers to a sign-in: the session token and the signed-in user. */
@Serializable
class LoginResult(
    val token: String = "",
    @SerialName("loggedInUser") val contact: Contact? = null,
    @SerialName("mfaRequired") val isMfaRequired: Boolean = false,
    val mfaType: MfaType? = null
) {
    constructor(contact: Contact) : this("", contact)
}
