package app.manager

import kotlinx.coroutines.coroutineScope
import org.jivesoftware.smack.packet.MessageBuilder

@Suppress("TooManyFunctions", "TooManyMethods")
class ChatManager(account: Account) : BaseApiManager(account) {

    /**
     * Adds notification-center mention actions for the kept mentions and, when notifications or
     * mentions are skipped, deletes those for previously added mentions that are no longer
     * present.
     */
    suspend fun sendMessageNotifier(message: Message2, listMentions: MutableList<Mention>, conversation: Conversation, messageBuilder: MessageBuilder, addedMentions: List<Mention>?) {
        val sharedManager = InstanceHolder.getInstance()

        // Do you have mentions ?
        val finalMentions = if (message.skipMentions) emptyList<Mention>() else listMentions
        // Group conversations are keyed by room id, one-to-one ones by threadId; a null or empty
        // key skips adding mention actions.
        val conversationId = if (conversation.isGroup) conversation.room?.id else conversation.threadId
        if (finalMentions.isNotEmpty() && conversationId != null && conversationId.isNotEmpty()) {
            coroutineScope {
                sharedManager.notificationCenterMgr.addMentionsAction(
                    finalMentions,
                    conversation.jid,
                    conversationId,
                    messageBuilder.stanzaId,
                    message.body ?: ""
                )
            }
        }

        if (message.skipNotifications || message.skipMentions) {
            val formerMentionsJids = mutableListOf<String>()
            if (addedMentions != null) {
                addedMentions.forEach { mention ->
                    val contact = sharedManager.contactCacheMgr.getContactByJid(mention.jid)
                    // Mentions whose contact is not cached, or has no id, are left out and so
                    // never deleted.
                    if (contact?.id != null) {
                        formerMentionsJids.add(contact.id)
                    }
                }
            }
            val deletedMentions = mutableListOf<String>()

            for (jid in formerMentionsJids) {
                // A former contact id stays only when no kept mention has that jid; an empty
                // finalMentions marks every former id as deleted.
                if (finalMentions.all { it.jid != jid }) {
                    deletedMentions.add(jid)
                }
            }

            // We must remove notification that disappeared
            if (deletedMentions.isNotEmpty()) {
                coroutineScope {
                    sharedManager.notificationCenterMgr.deleteMentionsCoroutine(
                        deletedMentions,
                        conversation.jid,
                        messageBuilder.stanzaId,
                        sharedManager.notificationCenterMgr
                    )
                }
            }
        }
    }
}
