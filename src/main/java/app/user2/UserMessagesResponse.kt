/*
 * Holds one returned message; hash, timestamp and xml fall back to empty strings when missing from
 * the JSON.
 */
package app.user2

@kotlinx.serialization.Serializable
@kotlinx.serialization.SerialName("com.torvitec.infra.rest.user.UserMessagesResponse")
class UserMessagesResponse(
    val peer: String,
    val msgId: String,
    val hash: String = "",
    val timestamp: String = "",
    val xml: String = ""
)
