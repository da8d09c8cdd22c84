/*
 * Fetches one stored message for a peer, parses its XML into a packet and hands it to the chat
 * manager, then notifies the conversation found by messageId so its messages redraw. Failed
 * fetches and empty results are ignored; parse errors are logged.
 */
package app.manager

import app.user2.UserMessageDetailBody
import java.io.StringReader
import logging.Logger
import org.jivesoftware.smack.util.PacketParserUtils

private class ReplyMessageParseJob(
    private val chat: ChatManager,
    private val peerDetail: UserMessageDetailBody,
    private val replyOwner: Any,
    private val messageId: String
) {
    suspend fun run() {
        val res = RetrieveMessagesCoroutine(listOf(peerDetail), chat).retrieve()
        if (res.isSuccess) {
            val userMessageResponses = res.value ?: emptyList()
            if (userMessageResponses.isNotEmpty()) {
                try {
                    val xml = userMessageResponses[0].xml
                    // An empty XML string is skipped instead of parsed.
                    if (xml.length > 0) {
                        val chatMessage =
                            PacketParserUtils.parseMessage(PacketParserUtils.getParserFor(StringReader(xml)))
                        val message =
                            chat.processMessage(chatMessage, null as? String?, null as? String?, false)
                        message?.let {
                            chat.findConversation(messageId)?.let { msg ->
                                msg.messages.notifyChanged()
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger.errorWithException("ChatMgr", "Error while parsing reply message ", e)
                }
            }
        }
    }
}
