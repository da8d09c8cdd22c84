/*
 * Queries updateRoomTags by file descriptor id; null or empty ids skip the query and yield null.
 */
package app.chat

suspend fun DatabaseMgr.getMessageByFileDescriptorId(fileDescriptorId: String?) =
    if (!fileDescriptorId.isNullOrEmpty()) {
        database.coreDao().updateRoomTags(fileDescriptorId)
    } else {
        null
    }
