/*
 * Asks the server for one bulk page of archived messages for a conversation and merges the result
 * when the matching fin IQ arrives. The conversation is marked refreshing and a fresh stanza id is
 * made. A one-time listener keyed on that id is registered before the request is sent. The send
 * waits up to 30 seconds for the IQ reply. On success the listener merges, clears the archive
 * copy, saves and sets the last message. On any exception it removes itself and clears the
 * refreshing flag.
 */
package app.manager

import com.torvitec.infra.xmpp.packetextension.bulkmam.BulkMamRequestIQ
import logging.Logger
import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smackx.mam.element.MamFinIQ

private suspend fun refreshMessages(
    chatMgr: Conversation, 
    chatInstance: ChatMgr, 
    fromLatest: Boolean, 
    toJid: String, 
    withJid: String
) {
    // Cleared in the fin handler once the fin with the matching id arrives, or when the request fails.
    chatMgr.isRefreshing = true
    // A fresh id lets the listener pick its own fin out of fins from other requests on the same
    // connection.
    val newStanzaId = org.jivesoftware.smack.packet.id.StandardStanzaIdSource.DEFAULT.getNewStanzaId()
    var lastMessageId: String? = null

    // When fromLatest is false, the stanza id of the first item in the message list becomes the
    // request anchor; otherwise the anchor stays null.
    if (!fromLatest) {
        val lastMessage = chatMgr.messages.items.firstOrNull() as Message2?
        if (lastMessage != null) {
            lastMessageId = lastMessage.stanzaId
        }
    }

    val stanzaListener = object : StanzaListener {
        override fun processStanza(stanza: Stanza) {
            val messageList = chatMgr.messages
            // The cast holds because the listener is registered with a MamFinIQ type filter.
            val fin = stanza as MamFinIQ
            
            if (newStanzaId == fin.stanzaId) {
                Logger.debug("ChatMgr", "refreshMessages")
                // Removes itself on the first matching fin so later fins do not run it again.
                chatInstance.connection?.removeSyncStanzaListener(this)
                
                messageList.items.forEach { msg ->
                    msg as Message2
                }

                if (fin.isComplete) { }

                // Non-local messages are merged only on the first successful refresh of this
                // conversation, since hasMergedMam is set right after.
                if (!chatMgr.hasMergedMam) {
                    val nonLocalMessages = messageList.items.filter { !(it as Message2).isLocal }
                    nonLocalMessages.forEach { msg ->
                        chatInstance.mergeMessage(chatMgr, msg as Message2)
                    }
                }

                chatMgr.hasMergedMam = true
                chatMgr.isRefreshing = false
                Logger.info("Conversation", "Merge MAM messages and clear it")
                // The archive copy is cleared after merging, and the conversation is saved
                // afterwards so the stored state reflects the merge.
                chatMgr.clearMam()
                chatInstance.store.saveConversation(chatMgr)
                
                if (messageList.elements.size > 0) {
                    val latestMessage = messageList.items.last() as Message2
                    chatMgr.setLastMessage(latestMessage)
                }

                if (messageList.items.size > 0) { }
                
                for (listener in chatInstance.conversationListeners) {
                }
            }
        }
    }

    try {
        val mamIq = BulkMamRequestIQ(
            IQ.Type.set, 
            toJid, 
            withJid, 
            newStanzaId, 
            if (50 > 250) 250 else 50, 
            lastMessageId
        )
        
        // The listener is added before sending so a fin that arrives quickly is not missed.
        chatInstance.connection?.addSyncStanzaListener(
            stanzaListener, 
            org.jivesoftware.smack.filter.StanzaTypeFilter(MamFinIQ::class.java)
        )
        
        // Throws on a timeout or an error reply, which sends control to the catch block.
        chatInstance.connection?.createStanzaCollectorAndSend(mamIq)?.nextResultOrThrow<Stanza>(30000)
        
    } catch (error: Exception) {
        Logger.error("ChatMgr", "refreshMoreMessagesUntilMessageId; Exception=$error")
        // Undoes the setup so the dead listener is gone and the conversation is no longer marked
        // refreshing.
        chatInstance.connection?.removeSyncStanzaListener(stanzaListener)
        chatMgr.isRefreshing = false
        
        for (listener in chatInstance.conversationListeners) {
        }
    }
}
