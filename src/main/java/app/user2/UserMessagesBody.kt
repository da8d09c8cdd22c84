/*
 * Wraps a list of message lookups, empty by default.
 */
package app.user2

@kotlinx.serialization.Serializable
@kotlinx.serialization.SerialName("com.torvitec.infra.rest.user.UserMessagesBody")
data class UserMessagesBody(
    val ims: List<UserMessageDetailBody> = emptyList()
)
