/*
 * Decoded from the server's lowercase strings "always" and "untrusted".
 */
package login

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** When the server asks for a second authentication factor. */
@Serializable
enum class MfaType {
    @SerialName("always") ALWAYS,
    @SerialName("untrusted") UNTRUSTED
}
