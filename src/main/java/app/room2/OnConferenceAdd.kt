/*
 * Handles a conference added to a room: joins any known webinar for it, resolves the full room,
 * and when that has a role, ensures a conversation exists and, for live events, records the
 * conference.
 */
package app.room2

import app.manager.Conversation
import infra.rest.listeners.RainbowResult
import org.jivesoftware.smackx.delay.packet.DelayInformation

suspend fun RoomManager.onConferenceAdd(
    room: Room,
    delayInformation: DelayInformation?
) {
    var result: RainbowResult<RoomParticipantInfo?>

    webinarManager.findWebinarById(room.id)?.let {
        webinarManager.joinWebinarSession(it.id)
    }

    result = resolveRoomAsync(room)
    if (result.isSuccess) {
        val fullRoom = result.value
        if (fullRoom?.role != null) {
            // Add to conversation list.
            val conversation = roomStore.findConversation(fullRoom.jid)
            if (conversation == null) {
                // Created only when none exists for the JID, avoiding duplicates.
                roomStore.addConversation(Conversation(fullRoom as Room))
            }

            // Only for events that were not delayed.
            if (delayInformation == null) {
                conferenceManager.upsertConference(fullRoom.role!!)
            }
        }
    }
}
