/*
 * Timer task that hangs up the observer's call through its session manager, but only while that
 * manager still holds a peer session for the call's sid.
 */
package app.telephony

import app.rtc.stats.PeerSession
import com.torvitec.infra.manager.webrtc.CallManager
import com.torvitec.infra.manager.webrtc.SessionPeerObserver
import java.util.TimerTask

class RetryCallTask(val webrtcCall: SessionPeerObserver) : TimerTask() {
    override fun run() {
        val mgr: CallManager = webrtcCall.sessionManager
        val peer: PeerSession? = mgr.getPeerSession(webrtcCall.sid)

        if (peer == null) {
            return
        }

        mgr.hangupCall(webrtcCall.call)
    }
}
