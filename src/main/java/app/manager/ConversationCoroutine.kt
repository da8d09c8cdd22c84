/*
 * Clears the stored files of conversation try_id through the shared file server manager.
 */
package app.manager

import infrastructure.Infrastructure

suspend fun conversationCoroutine(try_id: String?) {
    Infrastructure.InstanceHolder.getInstance().fileServerMgr.clearConversationFiles(try_id, null)
}
