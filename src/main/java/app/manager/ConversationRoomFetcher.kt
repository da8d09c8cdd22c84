/*
 * Looks up or creates the room behind a conversation through findOrCreateBubbleSuspend and brings
 * the conversation in line with it. A found room is attached, the conversation is refreshed and
 * saved. A successful lookup with no room, or an error whose details code is 403000, deletes the
 * conversation. The shared Ref makes the update land on whichever object the caller placed in its
 * list.
 */
package app.manager

import infrastructure.Infrastructure
import kotlin.jvm.internal.Ref
import logging.Logger
import app.room2.findOrCreateBubbleSuspend
import app.room2.Room

internal class ConversationRoomFetcher(
    private val conversationRef: Ref.ObjectRef<Conversation>,
    private val chatMgr: ChatManager,
    private val conversation: Conversation
) {
    suspend fun fetch() {
        val roomMgr = Infrastructure.InstanceHolder.getInstance().roomMgr
        val res = findOrCreateBubbleSuspend(conversationRef.element, roomMgr)
        if (res.isSuccess) {
            val room = res.value as Room?
            if (room == null) {
                chatMgr.deleteConversationCoroutine(conversationRef.element)
            } else {
                conversationRef.element.attachRoom(room)
                conversationRef.element.refresh()
                chatMgr.saveConversation(conversationRef.element)
                Logger.debug("ChatMgr", "Room correctly retrieved " + room.id)
            }
        }
        val error = res.error
        if (error != null) {
            // Logs the peerId of the separately passed conversation, which may not be the Ref's
            // element when the caller reused an existing conversation.
            Logger.warn("ChatMgr", "Room retrieved failed " + conversation.peerId)
            if (error.detailsCode == 403000) {
                chatMgr.deleteConversationCoroutine(conversationRef.element)
            }
        }
    }
}
