package app.poll

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A poll as the server returns it (GET /polls/{pollId}?format=full).
 */
@Serializable
@SerialName("com.torvitec.infra.manager.poll.PollResponse")
class PollResponse(
    val pollId: String = "",
    val roomId: String = "",
    val questions: List<PollQuestion> = listOf()
)
