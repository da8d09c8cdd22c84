/*
 * Timer task that retries joining a group chat: while it is not joined, each run joins again and
 * schedules another run, stopping once the chat reports joined.
 */
package app.room2

import java.util.TimerTask
import logging.Logger
import org.jivesoftware.smackx.muc.MultiUserChat

class RejoinRoomTask(
    private val chat: MultiUserChat,
    private val roomManager: RoomManager,
    private val room: Room
) : TimerTask() {
    override fun run() {
        if (chat.isJoined()) {
            Logger.info("RoomMgr", "332 rejoin room succeeed: " + chat.getRoom())
        } else {
            Logger.info("RoomMgr", "332 try rejoining room: " + chat.getRoom())
            roomManager.joinChat(chat, room)
            roomManager.scheduleRejoin(chat, room)
        }
    }
}
