package app.poll

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One answer of a poll question, with the number of votes it got.
 */
@Serializable
@SerialName("com.torvitec.infra.manager.poll.PollAnswer")
data class PollAnswer(
    var text: String = "",
    var votes: Int = 0
)
