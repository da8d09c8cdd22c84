/*
 * Immutable reference from a reply to the message it answers, with a request kind.
 */
package app.manager

/**
 * The message a reply answers: its timestamp and id, and what the reply asks for.
 */
class MessageReplyInfo(val timestamp: Long, val messageId: String, val type: Type) {
    enum class Type { NONE, URGENT, ACKNOWLEDGE, IGNORE }
}
