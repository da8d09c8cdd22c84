/*
 * Fills in missing contact, room, owner, message and file details on pinned-message and task
 * views, then hands the same list back through a callback. resolveTasksIfNeeded first tries the
 * local caches synchronously and collects the contact ids, room ids and message references that
 * missed. If nothing is missing, or cacheOnly is set, onDone runs straight away on the caller's
 * thread. Otherwise a coroutine on the services scope runs a directory lookup, one lookup per room
 * and one message retrieval in parallel, changes the views in place, and calls onDone once all of
 * them finish. TasksPinsUtils.addTasksToStore adds file-descriptor registration on top of that
 * callback.
 */
package app.tasks

import app.pin.PinMessage
import app.pin.PinMessageView
import app.pin.Task
import app.room2.Room
import app.user2.UserMessageDetailBody
import contact.Contact
import infrastructure.Infrastructure
import model.ConversationType
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import java.io.StringReader
import org.jivesoftware.smack.util.PacketParserUtils
import app.files.RainbowFileDescriptor
import logging.Logger

fun resolveTasksIfNeeded(
    tasks: List<PinMessageView>,
    cacheOnly: Boolean = false,
    jid: String? = null,
    onDone: (List<PinMessageView>) -> Unit
) {
    Logger.info("TasksPinsUtils", ">resolveTasksIfNeeded cacheOnly=$cacheOnly")
    // Without a current user id nothing is resolved, and the input list is handed back unchanged.
    val id = Infrastructure.InstanceHolder.getInstance().userMgr.user.id
    if (id.isNullOrEmpty()) {
        Logger.warn("TasksPinsUtils", "user id is null or empty")
        onDone(tasks); return
    }

    // These are sets, so several views that share a contact or room queue a single entry for it.
    val contactIdsToResolve = mutableSetOf<String>()
    val roomIdsToResolve = mutableSetOf<String>()
    val conversationIds = mutableListOf<UserMessageDetailBody>()

    tasks.forEach { view ->
        val isFromRoom = view.conversationJid?.startsWith("room_") == true
        // The contact source depends on the conversation: in a room it is the peer (the sender), a
        // personal task belongs to the current user, and otherwise the conversation jid is the
        // other party.
        if (view.contact == null) {
            if (isFromRoom) {
                view.peerJid?.let { participantId ->
                    view.setContact(Infrastructure.InstanceHolder.getInstance().contactCacheMgr
                        .getContactFromIdInternal(participantId))
                    if (view.contact == null) contactIdsToResolve.add(participantId)
                }
            } else if (view is Task && view.personalTask) {
                view.setContact(Infrastructure.InstanceHolder.getInstance().userMgr.user)
            } else {
                view.conversationJid?.let { dm ->
                    view.setContact(Infrastructure.InstanceHolder.getInstance().contactCacheMgr
                        .getContactFromIdInternal(dm))
                    if (view.contact == null) contactIdsToResolve.add(dm)
                }
            }
        }
        if (view is Task && view.room == null) {
            view.roomId?.let { roomJid ->
                view.room = Infrastructure.InstanceHolder.getInstance().roomMgr
                    .findRoomByJid(roomJid)
                if (view.room == null) roomIdsToResolve.add(roomJid)
            }
        }
        if (view is PinMessage && view.owner == null) {
            view.creator?.let { creatorEmail ->
                view.owner = Infrastructure.InstanceHolder.getInstance().contactCacheMgr
                    .getContactFromEmail(creatorEmail)
                // The creator email goes into the same set as contact ids, so it is later sent to
                // the directory as a Contact id.
                if (view.owner == null) contactIdsToResolve.add(creatorEmail)
            }
        }
        // collect the messages whose content must be fetched
        if (null != view.messageId) {
            // A non-null jid argument replaces each view's own conversation, so every message
            // reference is built against that one conversation.
            val convObjectId = jid ?: view.conversationJid
            val timestamp: Long? = view.messageTimestamp
            val messageId: String? = view.messageId
            if (!convObjectId.isNullOrEmpty() && !messageId.isNullOrEmpty()) {
                conversationIds.add(UserMessageDetailBody(
                    if (isFromRoom) ConversationType.ROOM else ConversationType.USER,
                    convObjectId, messageId, timestamp
                ))
            }
        }
    }

    // && binds tighter than ||, so cacheOnly alone returns early even while ids are pending. For
    // example, with two unresolved rooms and cacheOnly=true, the views come back with only their
    // cache hits applied.
    if (contactIdsToResolve.isEmpty() &&
        roomIdsToResolve.isEmpty() &&
        conversationIds.isEmpty() ||
        cacheOnly
    ) {
        onDone(tasks); return
    }

    // From here on the work is asynchronous, and onDone is called from this coroutine, not from
    // the caller.
    Infrastructure.InstanceHolder.getInstance().services.launch {
        val jobs = ArrayList<Deferred<Any?>>()

        if (contactIdsToResolve.isNotEmpty()) {
            // All unresolved contacts go out in one directory request; afterwards only views still
            // missing a contact are updated, keyed by the same id that was queued for them.
            jobs.add(async {
                // Each queued id is wrapped in a bare Contact that has only its id set.
                val contactsToResolve =
                    contactIdsToResolve.map { Contact().apply { this.id = it } }.toHashSet()
                val result = Infrastructure.InstanceHolder.getInstance().contactCacheMgr.resolveDirectoryContacts(contactsToResolve)
                if (result.isSuccess) {
                    // After a successful lookup, each view without a contact reads the cache again
                    // by the same key used when it was queued. If the cache still misses, the view
                    // is marked as having no contact available.
                    tasks.forEach { view ->
                        if (view.contact == null) (if (view.conversationJid?.startsWith("room_") == true) view.peerJid else view.conversationJid)?.let { dm ->
                            Infrastructure.InstanceHolder.getInstance().contactCacheMgr
                                .getContactFromIdInternal(dm)?.also { view.setContact(it) }
                                ?: view.markContactNotAvailable()
                        }
                    }
                }
                result
            })
        }

        // Each room gets its own async job, so the room lookups run concurrently.
        roomIdsToResolve.forEach { roomId ->
            jobs.add(async {
                val room = Room().apply { setId(roomId) }
                val result = Infrastructure.InstanceHolder.getInstance().roomMgr.resolveRoomAsync(room)
                if (result.isSuccess) {
                    // The room is read back from the room manager by the id the server returned,
                    // and every task with that room id receives it.
                    val resolvedRoom = Infrastructure.InstanceHolder.getInstance().roomMgr.findRoomByJid(result.value?.id)
                    // Every task with a matching room id receives the room.
                    tasks.filter { it.roomId == resolvedRoom?.id }.forEach { it.setRoom(resolvedRoom) }
                }
                // the room no longer exists on the server
                if (result.error?.code == 404) {
                    // Only a 404 marks the tasks as having no room. Other errors leave the room
                    // unset, so a later call queues it again.
                    tasks.filter { it.roomId == roomId }.forEach { it.markRoomNotAvailable() }
                }
                result
            })
        }

        if (conversationIds.isNotEmpty()) {
            jobs.add(async {
                val result = Infrastructure.InstanceHolder.getInstance().chatMgr.retrieveMessages(conversationIds)
                if (result.isSuccess) {
                    // Each returned detail goes only to the first view with the same message id.
                    // Details that match no view are skipped.
                    for (detail in result.value!!) {
                        val view = tasks.firstOrNull { it.messageId == detail.msgId } ?: continue
                        val timestamp = detail.timestamp
                        if (detail.xml.isNotEmpty()) {
                            val message = PacketParserUtils.parseMessage(PacketParserUtils.getParserFor(StringReader(detail.xml)))
                            val chatMessage = Infrastructure.InstanceHolder.getInstance().chatMgr.convertToImMessage(message, null, null, false)
                            if (timestamp.isNotEmpty() && chatMessage != null) {
                                // The timestamp string is divided with integer division, for
                                // example "123456" becomes 123. A string that is not numeric makes
                                // toLong throw.
                                chatMessage.timestamp = timestamp.toLong() / 1000
                            }
                            if (view is PinMessage) {
                                view.message = chatMessage
                                view.isMessageLoaded = true
                            }
                            // A message carrying the "deleted" correction extension marks the view
                            // deleted.
                            view.messageDeleted = message.hasExtension("deleted", "urn:xmpp:message-correct:0")
                            // Voice messages keep their existing text. Other messages take the
                            // converted content, or the raw body if conversion returned null.
                            if (!message.hasExtension("voicemessage", "http://jabber.org/protocol/voicemessage")) {
                                view.text = chatMessage?.content ?: message.body
                            }
                            val fileId = view.fileInfo?.fileDescriptorId
                            val fileDescriptor = view.fileDescriptor
                            // A lookup happens only when there is a file id and the current
                            // descriptor is missing or not RESOLVED. A null result from the lookup
                            // keeps the old descriptor.
                            if (!fileId.isNullOrEmpty() &&
                                (fileDescriptor == null || fileDescriptor.state != RainbowFileDescriptor.FileState.RESOLVED)
                            ) {
                                Infrastructure.InstanceHolder.getInstance().fileServerMgr
                                    .findFileDescriptor(fileId)?.let { view.fileDescriptor = it }
                            }
                        } else {
                            // no message content available: treat it as deleted
                            view.messageDeleted = true
                            if (view is PinMessage) view.isMessageLoaded = true
                        }
                    }
                }
                result
            })
        }

        // awaitAll rethrows the first job failure, and in that case onDone below is not reached.
        jobs.awaitAll()
        onDone(tasks)
    }
}

object TasksPinsUtils {

    /**
     * Resolves the tasks like resolveTasksIfNeeded, hands their file descriptors to the file
     * server manager, then calls onDone with the resolved tasks.
     */
    fun addTasksToStore(tasks: List<Task>, onDone: (List<Task>) -> Unit) {
        resolveTasksIfNeeded(tasks) { resolved ->
            val fileServerMgr = Infrastructure.InstanceHolder.getInstance().fileServerMgr
            // The false argument is passed for every resolved view, including views whose
            // descriptor is null.
            resolved.forEach { view -> fileServerMgr.addFileDescriptor(view.fileDescriptor, false) }
            // The callback returns the same list it was given, and the input here is a List<Task>,
            // so the filter only narrows the element type.
            onDone(resolved.filterIsInstance<Task>())
        }
    }
}
