package app.handlers

import kotlinx.coroutines.coroutineScope
import message.IncomingMessage

/**
 * Hands the message body to the voicemail message processor inside a child scope, so run returns
 * only after processing ends.
 */
class ProcessMessageCoroutine(private val manager: VoicemailMgr, private val message: IncomingMessage) {
    suspend fun run() {
        val content = message.content
        coroutineScope(VoicemailMessageProcessor(content, manager, null))
    }
}
