/*
 * Resolves a room's details and, if the room manager then knows a room with the given jid,
 * processes the incoming message for it; a failed resolve is logged with the jid.
 */
package app.manager

import app.room2.Room
import app.room2.RoomManager
import logging.Logger
import org.jivesoftware.smack.packet.Message
import kotlin.jvm.internal.Ref

private class ProcessMessageJob(
    private val roomManager: RoomManager,
    private val roomRef: Ref.ObjectRef<Room>,
    private val jid: String,
    private val chat: ChatManager,
    private val message: Message,
    private val mainMessageId: String,
    private val roomName: String,
    private val notify: Boolean
) {
    suspend fun run() {
        val roomDetail = roomManager.resolveRoomAsync(roomRef.element)
        if (roomDetail.isSuccess) {
            // A successful resolve alone is not enough; the jid lookup must also find the room.
            if (roomManager.findRoomByJid(jid) != null) {
                chat.processMessage(message, mainMessageId, roomName, notify)
            }
        }
        if (roomDetail.error != null) {
            Logger.error("ChatMgr", "Impossible to get room data for mainMessage with jid: $jid")
        }
    }
}
