/*
 * Handles a conference change: finds the webinar for the conference's room id, joins its session,
 * and only after a successful join opens the invited room, passing the delay information on.
 */
package app.room2

import com.torvitec.infra.xmpp.packetextension.conference.ConferenceInfoExtension
import com.torvitec.infra.xmpp.packetextension.muc.RainbowGroupChatInvitationExtension
import org.jivesoftware.smackx.delay.packet.DelayInformation

suspend fun RoomManager.onConferenceChange(
    conferenceInfo: ConferenceInfoExtension,
    invitation: RainbowGroupChatInvitationExtension?,
    delayInformation: DelayInformation?
) {
    val roomId = conferenceInfo.roomId
    val result = getWebinarFromRoomIdSuspend(roomId, this)

    val webinar = result.value
    if (result.isSuccess && webinar != null) {
        val joinResult = webinarManager.joinWebinarSession(webinar.id)

        if (joinResult.isSuccess) {
            // Without an invitation the session is still joined but no room is opened.
            if (invitation != null) {
                val jid = invitation.roomJid
                openRoomByJid(jid, delayInformation)
            }
        }
    }
}
