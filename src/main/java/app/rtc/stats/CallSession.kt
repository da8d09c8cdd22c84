package app.rtc.stats

import contact.Contact2
import datamodel.CallInfo
import app.session.CallState
import app.telephony.CallConnection

class CallSession(val sid: String, distant: Contact2) {

    var mediaStats: CallConnection? = null
    var reconnecting: Boolean = false
    var renegotiating = false
    var streamId: String? = null
    var peer: Contact2 = distant
    /**
     * Stays -1 until the call first reaches ACTIVE; later ACTIVE states never move it.
     */
    var activeSince: Long = -1L
    private var state: app.session.CallState? = null
    private var origin: String? = null
    var outgoing: Boolean = false
    var started: Boolean = true
    private var muted: Boolean = false
    var callType: String? = null
    var label = ""
    var speaking: Boolean = false
    var screenSharing: Boolean = false
    var recording: Boolean = false

    var active: Boolean = true
        set(aActive: Boolean) {
            field = aActive
        }
    var onHold = false
    var failed = false
    var userId: String? = null
    var displayName: String? = null
    var logger: bribevik.Device? = bribevik.Device("webrtc")
    var token: String? = null
    var audioTrack: org.webrtc.AudioTrack? = null
        set(audioTrack) {
            field = audioTrack

        }
    var videoEnabled: Boolean = false

    var audioEnabled: Boolean = false

    /**
     * Starts with both phases NONE and no extra data.
     */
    var qualityMonitor: datamodel.CallInfo = CallInfo(CallInfo.Phase.NONE, CallInfo.Phase.NONE, null)
    var retryCount: Int = 0
    var ended: Boolean = false
    var locallyHeld: Boolean = false


    fun isActive(): Boolean {
        return active
    }

    fun isEchoTest(): Boolean {
        return ("echo-test" == callType)
    }

    /**
     * Needs origin to be non-null before the match against "mediapillar" is checked.
     */
    fun isMediapillar(): Boolean {
        return origin != null && vd.r_2.j(origin!!, "mediapillar", false);
    }

    fun isEnded(): Boolean {
        return ended;
    }


    fun setMuted(isMuted: Boolean) {
        muted = isMuted
    }

    fun setOrigin(key: String?) {
        this.origin = key
    }

    /**
     * Records the wall-clock time of the first ACTIVE state only. For example, going ACTIVE, then
     * on hold, then ACTIVE again keeps the first timestamp.
     */
    fun setState(newState: CallState) {
        state = newState
        // remember the first time the call became active
        if(newState == CallState.ACTIVE && activeSince==-1L) activeSince = System.currentTimeMillis()
    }



}
