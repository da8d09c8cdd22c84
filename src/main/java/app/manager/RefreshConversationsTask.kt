/*
 * Fetches the user's conversations from the PBX service and merges them into the chat manager's
 * live list. Each fetched entry is matched to a local conversation by id, then by jid. It is then
 * added or updated, marked synced, and either saved or handed to ConversationRoomFetcher in the
 * background. Contact ids gathered while building the conversations are resolved concurrently by
 * SyncConversationIds. After a full pass, unsynced conversations are deleted and listeners are
 * notified; a fetched conversation older than its local copy ends the pass and asks for another
 * refresh.
 */
package app.manager

import app.conversation.ConversationApi
import infrastructure.Infrastructure
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import contact.ContactCacheMgr
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import logging.Logger
import app.network.api.RetrofitBuilder
import privacy.SdpCleaner

internal class RefreshConversationsTask(private val chatMgr: ChatManager) {
  suspend fun refresh(): RainbowResult<List<Conversation>> {
    val conversationList = chatMgr.conversations
    Logger.verbose("ChatMgr", ">refreshConversations")
    // A missing user id is sent as an empty string rather than skipping the request.
    val id = chatMgr.configStore.userId ?: ""
    val res = RetrofitBuilder.pbxService.getConversations(id)
    val result = if (res.isSuccess) {
      val conversationsApi = res.value ?: emptyList<ConversationApi>()
      Logger.info("ChatMgr", ">refreshConversations onGetConversationsSuccess :" + conversationsApi.size)
      // Handed to each Conversation constructor and later to SyncConversationIds; being a
      // LinkedHashSet, it holds each id once, in insertion order.
      val contactIds = LinkedHashSet<String>()
      val newConversations = ArrayList<Conversation>()
      val apiIterator = conversationsApi.iterator()
      while (apiIterator.hasNext()) {
        val conversationApi = apiIterator.next()
        newConversations.add(Conversation(conversationApi, contactIds))
      }
      val infra = Infrastructure.InstanceHolder.getInstance()
      // Runs in its own coroutine on the services scope, so this refresh does not wait for
      // contacts to resolve.
      infra.services.launch { SyncConversationIds(chatMgr, contactIds).sync() }
      Logger.info("ChatMgr", ">onConversationsAdded: " + newConversations.size)
      val currentConversations = conversationList.items
      val currentIterator = currentConversations.iterator()
      // Every current conversation is first marked unsynced; only those matched below get the flag
      // back, so the rest become deletion candidates.
      while (currentIterator.hasNext()) {
        val currentConversation = currentIterator.next()
        currentConversation.isSynced = false
      }
      val newIterator: Iterator<Conversation> = newConversations.iterator()
      while (true) {
        if (!newIterator.hasNext()) {
          // This branch runs only when every fetched conversation was processed; the early break
          // below skips the deletions and the notifications.
          conversationList.notifyChanged()
          // A conversation the server never had (no id yet) is kept, with the messages it is sending.
          for (conversation in conversationList.snapshot().filter { c -> !c.isSynced && c.id.isNotEmpty() }) {
            Logger.info("ChatMgr", "delete conversation and sync db : $conversation")
            chatMgr.deleteConversation(conversation)
          }
          if (!ContactCacheMgr.getOwnContact().useRoomCustomisationAllowed) {
            Logger.verbose("ChatMgr", "Delete room conversations because useRoomCustomisation is not allowed")
            // Launched in the background, so the result returned below can still contain room
            // conversations that are about to be deleted.
            Infrastructure.InstanceHolder.getInstance().services.launch { DeleteRoomConversationsTask(chatMgr).run() }
          }
          chatMgr.onConversationsRefreshed()
          chatMgr.notifyConversationsChanged()
          break
        }
        val newConversation = newIterator.next()
        var preview = SdpCleaner.clean(newConversation.lastMessage?.content)
        if (preview.isEmpty()) {
          preview = "No message"
        }
        Logger.verbose("ChatMgr", "conversation Jid =" + newConversation.jid + " Id: " + newConversation.id + " last message :" + preview)
        newConversation.isSynced = true
        // Falling back to the jid lets a local conversation that is not found by id still be
        // matched.
        var existingConversation = chatMgr.findConversationById(newConversation.id)
        if (existingConversation == null) {
          existingConversation = chatMgr.findConversation(newConversation.jid)
        }
        // The Ref is captured by the launched room fetcher, so the fetcher works on the object
        // that actually sits in the list, new or existing.
        val conversationRef = Ref.ObjectRef<Conversation>()
        if (existingConversation == null) {
          conversationRef.element = newConversation
          currentConversations.add(newConversation)
        } else {
          conversationRef.element = existingConversation
          // Example: a local last message at 2000 against a fetched one at 1500 merges the fetched
          // data, requests a new refresh and stops here, skipping deletions and notifications. A
          // missing timestamp counts as 0.
          if ((existingConversation.lastMessage?.timestamp ?: 0L) > (newConversation.lastMessage?.timestamp ?: 0L)) {
            Logger.warn("ChatMgr", "conversation Jid =" + newConversation.jid + " has already a newer message. Refreshing conversations...")
            existingConversation.updateFrom(newConversation)
            chatMgr.refreshConversationsAsync()
            break
          }
          existingConversation.updateFrom(newConversation)
        }
        // Room conversations are saved by ConversationRoomFetcher only once the room is attached;
        // others are saved here right away.
        if (conversationRef.element.isRoom()) {
          val launcherInfra = Infrastructure.InstanceHolder.getInstance()
          launcherInfra.services.launch { ConversationRoomFetcher(conversationRef, chatMgr, newConversation).fetch() }
        } else {
          chatMgr.saveConversation(conversationRef.element)
        }
      }
      // Returned both after a full pass and after the early break, so the snapshot may reflect a
      // partial merge.
      RainbowResult.success(conversationList.snapshot())
    } else {
      RainbowResult.failure(res.error as Failure)
    }
    if (result.error != null) {
      Logger.warn("ChatMgr", "> refreshConversations onGetConversationsError")
    }
    return result
  }

  /**
   * Resolves the collected contact ids through the chat manager's contact cache, one suspending
   * call at a time, in insertion order.
   */
  internal class SyncConversationIds(
    private val chatMgr: ChatManager,
    private val conversationIds: LinkedHashSet<String>
  ) {
    suspend fun sync() {
      val contactCacheMgr = chatMgr.contactCacheMgr
      conversationIds.forEach { contactCacheMgr.resolveContactById(it) }
    }
  }
}
