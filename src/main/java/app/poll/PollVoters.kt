/*
 * Serializable record of one voter's identity under a fixed serial name, with every field nullable
 * and defaulting to null.
 */
package app.poll

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.manager.poll.PollVoters")
class PollVoters {
    var userId: String? = null;
    var email: String? = null;
    var firstName: String? = null;
    var lastName: String? = null;

    companion object
}
