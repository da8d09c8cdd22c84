/*
 * Subscribes the user to a participant's camera video, or to shared screen content, through the
 * REST service. It returns failure when the room has no conference. When screen sharing is off, it
 * returns success without a request if the participant already has a distant-video peer session or
 * is already in subscribedVideos. The participant is added to that set before the request and
 * removed again if the request returns an error.
 */
package conference

import app.network.api.RetrofitBuilder
import app.room2.RoomParticipantInfo
import app.rtc.stats.PeerSession
import conference2.SubscribeVideoBody
import contact.ErrorFactory
import infra.rest.listeners.RainbowResult
import infrastructure.Infrastructure
import logging.Logger

internal suspend fun subscribeToVideoCoroutine(
    room: RoomParticipantInfo,
    mShareScreen: Boolean,
    participant: ConferenceParticipant,
    level: Priority?,
    telephonyMgr: ConferenceMgr
): RainbowResult<out Any?> {
    Logger.info(ConferenceMgr.TAG, ">subscribeToVideo")
    val conference = room.role
    if (conference == null) {
        Logger.warn(ConferenceMgr.TAG, "conference is null")
        return ErrorFactory.failure<Unit>("conference is null")
    }

    val videoParticipants: MutableSet<ConferenceParticipant> = conference.subscribedVideos
    val isRaisedHand: Boolean = participant.raisedHand
    // The level is stored only for raisedHand participants, but the request below carries it
    // either way.
    if (isRaisedHand) participant.attributes = level
    else Logger.warn(
        ConferenceMgr.TAG,
        ">subscribeToVideo video publisher " + participant.userId + " not in multi-video quality mode, quality level ignored"
    )

    if (!mShareScreen) {
        // check subscription status
        val userId: String? = participant.userId
        val callInfos: MutableList<Any?> = ArrayList()
        if (userId != null && !userId.isEmpty()) {
            val allCalls: MutableList<PeerSession> = Infrastructure.InstanceHolder.getInstance().telephonyMgr.peerSessions
            val userCalls: MutableList<PeerSession> = ArrayList()

            for (t in allCalls) {
                if (t.mediaType === PeerSession.CallMediaType.DISTANT_VIDEO
                    && userId == t.participantId
                ) {
                    userCalls.add(t)
                }
            }
            callInfos.addAll(userCalls)
        }
        // Either check alone is enough, so a participant that has a session but is not yet in the
        // set is not added.
        if (!callInfos.isEmpty() || videoParticipants.contains(participant)) {
            Logger.info(ConferenceMgr.TAG, "Video already subscribed for " + participant.userId)
            return RainbowResult.success(Unit)
        }
    }
    videoParticipants.add(participant)
    // Sharing takes precedence over the role: a moderator gets "audioVideo" only when not sharing.
    val subscription =
        if (mShareScreen) "sharing" else if (room.isModerator) "audioVideo" else "video"
    val connection = telephonyMgr.xmppConnection
    // The session is the connection's XMPP resource, or null when no connection is stored.
    val session = connection?.configuration?.resource?.toString()
    val result: SubscribeVideoBody =
        SubscribeVideoBody(level, subscription, session)

    val res = RetrofitBuilder.authService
        .subscribeRoomUser(conference.roomId, participant.userId, result)

    if (res.isSuccess) {
        Logger.info(
            ConferenceMgr.TAG, "subscribe to participant " + participant.userId +
                    " success, multiVideoQuality=" + level +
                    " activeSpeaker=" + false + " webinarSharing=" + mShareScreen
        )
    }

    val error = res.error

    if (error != null) {
        Logger.error(ConferenceMgr.TAG, "subscribe to participant " + participant.userId + " error " + error)
        // Undoing the earlier add lets a later call retry instead of hitting the
        // already-subscribed shortcut.
        conference.subscribedVideos.remove(participant)
    }
    return res
}
