/*
 * Groups a call's PeerConnection with the data that identifies and follows it. The media type is
 * held twice, here and in the observer, and setMediaType updates both so they stay equal.
 * Assigning mediaType directly changes only this copy. The hold, stats-pause and publisher fields
 * are plain mutable flags that callers set.
 */
package app.rtc.stats

import com.torvitec.infra.manager.webrtc.SessionPeerObserver
import org.webrtc.PeerConnection

/**
 * One peer connection of a call: the Jingle session [sessionId] with [remoteJid], its media type
 * and the observer ([delegate]) that follows its state and statistics.
 */
class PeerSession(
    val callSession: CallSession,
    val peerConnection: PeerConnection,
    @JvmField var mediaType: CallMediaType,
    @JvmField val remoteJid: String?,
    @JvmField val sessionId: String?,
    @JvmField val delegate: SessionPeerObserver,
) {
    /**
     * What a peer connection carries; the observer and the statistics name it the same way.
     */
    enum class CallMediaType {
        AUDIO_VIDEO_SHARING,
        SECOND_AUDIO,
        ESCALATION,
        SHARING,
        LOCAL_SHARING,
        LOCAL_VIDEO,
        DISTANT_VIDEO,
        ACTIVE_SPEAKER
    }

    /** Remote hold (session-info hold received). */
    @JvmField var onHold = false

    /** Local hold (hold sent). */
    @JvmField var held = false

    @JvmField var statsPaused = false

    /** The conference participant (publisher) whose stream this session carries. */
    @JvmField var participantId: String? = null

    fun setMediaType(type: CallMediaType) {
        mediaType = type
        delegate.type = type
    }

    fun setPublisherId(publisherId: String?) {
        participantId = publisherId
    }
}
