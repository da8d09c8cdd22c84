/*
 * Uploads a message's attachment, then sends the message or defers sending until it reaches the
 * head of the pending-send list, where PendingSendListener completes it. An empty upload result
 * drops the message; an upload error removes it from the pending list and tells every IM listener
 * the send failed.
 */
package app.manager

import app.files.DeleteDescriptorJob
import app.files.UploadFilesCoroutine
import app.files.Viewer
import infrastructure.Infrastructure
import logging.Logger
import kotlin.jvm.internal.Ref

internal class MessageReadyToSendJob(
    private val message: Message2,
    private val viewer: Viewer,
    private val index: Ref.ObjectRef<Int?>,
    private val updateFileName: Boolean,
    private val chat: ChatManager,
    private val conversation: Conversation,
    private val notify: Boolean
) {
    suspend fun run() {
        val pendingSendMessageMgr = chat.pendingSendMessages
        // At most one descriptor is uploaded: the message's own, or an empty list when it has
        // none.
        val uploadFilesResult = UploadFilesCoroutine(
                (message.fileDescriptor?.let { listOf(it) }) ?: listOf(),
                viewer,
                Infrastructure.InstanceHolder.getInstance().fileServerMgr,
                index.element
            ).uploadFiles()
        if (uploadFilesResult.isSuccess) {
            val listOfFileDescriptor = uploadFilesResult.value ?: emptyList()
            // Nothing came back, so the message is removed from both the conversation and the
            // pending list.
            if (listOfFileDescriptor.isEmpty()) {
                chat.removeMessage(conversation, message)
                pendingSendMessageMgr.remove(message)
            } else {
                val fileDescriptor = listOfFileDescriptor[0]
                message.fileDescriptor = fileDescriptor
                if (this.updateFileName) {
                    message.content = fileDescriptor.fileName
                }
                // Sending follows pending-list order: only the head is sent now, otherwise a
                // listener waits until this message becomes the head.
                if (pendingSendMessageMgr.snapshot().contains(message)) {
                    if (!pendingSendMessageMgr.items.isEmpty() && pendingSendMessageMgr.snapshot()[0] == message) {
                        chat.sendMessage(message, conversation, notify)
                        pendingSendMessageMgr.remove(message)
                    } else {
                        pendingSendMessageMgr.listeners.add(
                            PendingSendListener(
                                chat,
                                message,
                                conversation,
                                notify
                            )
                        )
                    }
                } else if (fileDescriptor.viewers.size == 1) {
                    DeleteDescriptorJob(
                        Infrastructure.InstanceHolder.getInstance().fileServerMgr,
                        fileDescriptor
                    ).invoke()
                }
            }
        }
        if (uploadFilesResult.error != null) {
            pendingSendMessageMgr.remove(message)
            Logger.debug("ChatMgr", ">notifyImSentFailure")
            for (next in chat.imListeners) {
                next.onImSentFailure(conversation)
            }
        }
    }
}
