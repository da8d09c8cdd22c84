/*
 * Plain holder of a message forward: original id, account, recipients.
 */
package app.manager

class MessageForwardRequest (
    val accountId: String?,
    val originalMessageId: String,
    val forwardInformation: String?,
    val recipients: List<String>?
)
