/*
 * Names one message by conversation type, peer and message id; the optional around defaults to
 * null.
 */
package app.user2

import model.ConversationType

@kotlinx.serialization.Serializable
@kotlinx.serialization.SerialName("com.torvitec.infra.rest.user.UserMessageDetailBody")
data class UserMessageDetailBody(
    val type: ConversationType,
    val peer: String,
    val msgId: String,
    val around: Long? = null
)
