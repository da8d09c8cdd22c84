/*
 * Runs a YouTube information lookup for a jid and, whether it succeeds or fails, refreshes the
 * message in the named conversation and fires a data change on its messages.
 */
package app.manager

import kotlinx.coroutines.coroutineScope

private class YoutubeInfoJob(
    private val jid: String,
    private val chat: ChatManager,
    private val message: Message2,
    private val conversationName: String
) {

    suspend fun run() {
        val youTubeInfoResult = coroutineScope(YoutubeInformationLambda(jid))

        if (youTubeInfoResult.isSuccess) {
            // The cast throws if a successful value is not YouTubeInformation.
            val body = (youTubeInfoResult.value as YouTubeInformation)
            val messageId = message.id
            chat.findConversation(conversationName)?.let { ChatManager.refreshMessage(messageId, it) }
            chat.findConversation(conversationName)?.messages?.fireDataChanged()
        }
        // Failure takes the same refresh path, so the message redraws either way.
        if (youTubeInfoResult.error != null) {
            val messageId = message.id
            chat.findConversation(conversationName)?.let { ChatManager.refreshMessage(messageId, it) }
            chat.findConversation(conversationName)?.messages?.fireDataChanged()
        }

    }
}
