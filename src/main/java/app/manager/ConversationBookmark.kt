/*
 * Holds a serializable, nullable pair of a message id and a timestamp; equality and hashing use
 * both fields, so two bookmarks with the same pair are interchangeable as map keys.
 */
package app.manager

@kotlinx.serialization.Serializable
class ConversationBookmark() {
    // Bean like access
    var messageId: String? = null
    var timestamp: Long? = null

    constructor(messageId: String?, timestamp: Long?) : this() {
        this.messageId = messageId
        this.timestamp = timestamp
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ConversationBookmark) {
            return false
        }
        if (messageId != other.messageId) {
            return false
        }
        if (timestamp != other.timestamp) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result: Int
        result = if (messageId != null) messageId.hashCode() else 0
        // The nullable hashCode extension gives 0 for a null timestamp, matching how a null
        // messageId is hashed above.
        result = 31 * result + (timestamp.hashCode())
        return result
    }

    override fun toString(): String {
        return "ConversationBookmark(messageId=" + messageId +
                ", timestamp=" + timestamp + ")"
    }
}
