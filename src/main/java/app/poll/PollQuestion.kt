/*
 * Serializable poll question with its text, a multiple-choice flag, answers and a voter count.
 * Equality and hashing use all four fields.
 */
package app.poll

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.manager.poll.PollQuestion")
class PollQuestion {
    var text: String = "";
    var multipleChoice: Boolean = false;
    var answers: MutableList<PollAnswer> = ArrayList();
    var voters: Int = 0;

    companion object {}

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PollQuestion) return false

        if (text != other.text) return false
        if (multipleChoice != other.multipleChoice) return false
        // List equality, so answer order and each PollAnswer's own equals decide the result.
        if (answers != other.answers) return false
        if (voters != other.voters) return false

        return true
    }

    /**
     * Hashes the same four fields as equals, keeping equal questions hashing alike; the fields are
     * mutable, so editing one after use as a hash key can change the hash.
     */
    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + multipleChoice.hashCode()
        result = 31 * result + answers.hashCode()
        result = 31 * result + voters.hashCode()
        return result
    }

    override fun toString(): String {
        return "PollQuestion(text=$text, multipleChoice=$multipleChoice, answers=$answers, voters=$voters)"
    }
}
