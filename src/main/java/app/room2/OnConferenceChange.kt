package app.room2

import com.torvitec.infra.xmpp.packetextension.conference.ConferenceInfoExtension
import com.torvitec.infra.xmpp.packetextension.muc.RainbowGroupChatInvitationExtension
import org.jivesoftware.smackx.delay.packet.DelayInformation

suspend fun RoomManager.onConferenceChange(
    conferenceInfo: ConferenceInfoExtension,
    invitation: RainbowGroupChatInvitationExtension?,
    delayInformation: DelayInformation?
) {
    val roomId = conferenceInfo.getRoomId()
    // Nothing happens unless the room maps to a webinar and joining it succeeds.
    val result = getWebinarFromRoomId(roomId)

    if (result.isSuccess()) {
        val webinar = result.value
        val joinResult = webinarManager.joinWebinar(webinar.getWebinarId())

        if (joinResult.isSuccess()) {
            // A join without an invitation jid leaves no room to open.
            if (invitation != null && invitation.getRoomJid() != null) {
                val jid = invitation.getRoomJid()
                // The delay is passed on so the opening can tell replayed events apart.
                openRoomByJid(jid, delayInformation)
            }
        }
    }
}
