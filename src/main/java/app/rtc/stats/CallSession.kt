/*
 * Holds the mutable state of one call, keyed by sid: the peer, media and hold flags, lifecycle
 * markers, the connection and quality data. Most fields are public and are read or written
 * directly. The few methods wrap simple checks, and setState also stamps when the call first
 * became ACTIVE.
 */
package app.rtc.stats

import contact.Contact2
import datamodel.CallQuality
import app.session.CallState
import app.telephony.CallConnection

class CallSession(@JvmField val sid: String, distant: Contact2) {

    @JvmField var mediaStats: CallConnection? = null
    @JvmField var reconnecting: Boolean = false
    @JvmField var renegotiating = false
    @JvmField var streamId: String? = null
    @JvmField var peer: Contact2 = distant
    /**
     * Wall-clock milliseconds of the first switch to ACTIVE, with -1 meaning never. setState
     * writes it only while it is still -1, so going HELD and then ACTIVE again keeps the first
     * time.
     */
    @JvmField var activeSince: Long = -1L
    @JvmField var state: app.session.CallState? = null
    @JvmField var origin: String? = null
    @JvmField var outgoing: Boolean = false
    @JvmField var started: Boolean = true
    @JvmField var muted: Boolean = false
    @JvmField var callType: String? = null
    @JvmField var label = ""
    @JvmField var speaking: Boolean = false
    @JvmField var screenSharing: Boolean = false
    @JvmField var recording: Boolean = false

    @JvmField var active: Boolean = true
    @JvmField var onHold = false
    @JvmField var failed = false
    @JvmField var userId: String? = null
    @JvmField var displayName: String? = null
    @JvmField var logger: bribevik.Device? = bribevik.Device("webrtc")
    @JvmField var token: String? = null
    @JvmField var audioTrack: org.webrtc.AudioTrack? = null
    @JvmField var videoEnabled: Boolean = false

    @JvmField var audioEnabled: Boolean = false

    /**
     * Starts with both levels at NONE and a null third argument.
     */
    @JvmField var qualityMonitor: CallQuality = CallQuality(CallQuality.Level.NONE, CallQuality.Level.NONE, null)
    @JvmField var retryCount: Int = 0
    @JvmField var ended: Boolean = false
    @JvmField var locallyHeld: Boolean = false

    /**
     * Telephony (PBX) call id of a mediapillar call, from its proposal or a refer.
     */
    @JvmField var telCallId: String? = null


    fun isActive(): Boolean {
        return active
    }

    fun isEchoTest(): Boolean {
        return ("echo-test" == callType)
    }

    fun isMediapillar(): Boolean {
        // A null origin gives null from the safe call, and comparing that with true yields false.
        return origin?.startsWith("mediapillar") == true
    }

    fun isEnded(): Boolean {
        return ended;
    }

    fun isConnected(): Boolean {
        // A held call still counts as connected. Every other state, or a null state, does not.
        return state == CallState.ACTIVE || state == CallState.HELD
    }


    fun setMuted(isMuted: Boolean) {
        muted = isMuted
    }

    fun setOrigin(key: String?) {
        this.origin = key
    }

    fun setState(newState: CallState) {
        state = newState
        // remember the first time the call became active
        if(newState == CallState.ACTIVE && activeSince==-1L) activeSince = System.currentTimeMillis()
    }



}
