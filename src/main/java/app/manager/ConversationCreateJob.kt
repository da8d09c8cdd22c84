/*
 * Creates a conversation on the server for one peer and, on success, merges the result into the
 * caller's shared conversation reference, then notifies, refreshes and saves it. Errors are only
 * logged.
 */
package app.manager

import app.conversation.CreateConversationRequest
import app.network.api.RetrofitBuilder
import infrastructure.Infrastructure
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import logging.Logger

internal class ConversationCreateJob(
    private val chat: ChatManager,
    private val peerId: String,
    private val conversation: Ref.ObjectRef<Conversation>
) {
    suspend fun run() {
        // The reference must already hold a conversation, or the !! throws before any request is
        // made; its type is what gets sent.
        val createConversationResp = RetrofitBuilder.pbxService.createConversation(
            chat.configStore.userId ?: "",
            CreateConversationRequest(peerId, conversation.element!!.type.toString())
        )
        if (createConversationResp.isSuccess) {
            val contacts = mutableSetOf<String>()
            val createdConversation = Conversation(createConversationResp.value!!, contacts)
            // Contacts are resolved on a separate scope, so this job does not wait for that before
            // updating the conversation.
            Infrastructure.InstanceHolder.getInstance().services.launch {
                contacts.forEach { chat.contactCacheMgr.resolveContactById(it) }
            }
            // Updating in place keeps the caller's object, which is then notified, refreshed and
            // saved in that order.
            conversation.element.updateFrom(createdConversation)
            chat.conversations.notifyChanged()
            chat.refreshConversations()
            chat.saveConversation(conversation.element)
        }
        createConversationResp.error?.let {
            Logger.error("ChatMgr", "Conversation creation error")
        }
    }
}
