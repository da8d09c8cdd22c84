package app.manager

import app.conversation.CreateConversationRequest
import app.network.api.RetrofitBuilder
import infrastructure.Infrastructure
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

private class ConversationCreateJob(
    private val chat: ChatManager,
    private val peerId: String,
    private val conversation: Ref.ObjectRef<Conversation>
) {
    suspend fun run() {
        val createConversationResp = RetrofitBuilder.getPbxService().createConversation(
            chat.userSession.getUserId(),
            CreateConversationRequest(peerId, conversation.element!!.type.toString())
        )
        if (createConversationResp.isSuccess) {
            val contacts = mutableSetOf<Any>()
            val createdConversation = Conversation(createConversationResp.value!!, contacts)
            // Contact resolution runs on a separate services scope, so the conversation is updated
            // and announced without waiting for contacts.
            Infrastructure.InstanceHolder.getInstance().services.launch {
                chat.contactCacheMgr.resolveDirectoryContacts(contacts)
            }
            // The shared ref is updated in place so holders of the original conversation object
            // see the created one.
            conversation.element.update(createdConversation)
            chat.conversationList.notifyChanged()
            chat.refreshConversations()
            chat.updateConversationsState()
            // Listeners are notified last, after list, refresh and state updates have run.
            chat.chatNotifier.notifyConversationAdded(conversation.element)
        }
        // Success and error are checked independently; an error only logs and leaves the
        // conversation unchanged.
        createConversationResp.error?.let {
            Logger.error("ChatMgr", "Conversation creation error")
        }
    }
}
