/*
 * Timer task that first requests WebRTC stats for a call's peer connection through
 * StatsReportCallback. It then inspects the observer's recent frame statistics. When those suggest
 * frames are missing or changing, it tells every manager listener that calls changed.
 */
package app.telephony

import logging.Logger
import app.rtc.stats.PeerSession
import com.torvitec.infra.manager.webrtc.CallManager
import com.torvitec.infra.manager.webrtc.SessionPeerObserver
import org.webrtc.PeerConnection
import java.util.TimerTask

/**
 * Periodic task polling the WebRTC stats of a call.
 */
class StatsPollTask
    (val webrtcCall: SessionPeerObserver) :
    TimerTask() {
    override fun run() {
        val webrtcCall = webrtcCall
        val mgr: CallManager = webrtcCall.sessionManager
        val peer: PeerSession? = mgr.getPeerSession(webrtcCall.sid)

        // Stats are requested only while signaling is not CLOSED and the peer session exists. Any
        // exception from getStats is logged, and the frame check below still runs.
        if (webrtcCall.signalingState != PeerConnection.SignalingState.CLOSED && peer != null) {
            try {
                peer.peerConnection.getStats(StatsReportCallback(webrtcCall, peer))
            } catch (error: Exception) {
                Logger.error(
                    TAG,
                    "UnsatisfiedLinkError during getStats on main peerConnection: ",
                    error
                )
            }
        }

        val list = webrtcCall.statistics

        val receiverStats = list.recentFrames
        if (!receiverStats.isEmpty()) {
            // Listeners fire when the first entry counts any stretch without frames, or when the
            // first two counts differ. For example, counts 0 and 2 still notify, while 0 and 0 do
            // not.
            if (receiverStats[0].nbOfTimesWithoutFramesReceived > 0
                || receiverStats.size > 1
                && receiverStats[0].nbOfTimesWithoutFramesReceived != receiverStats[1].nbOfTimesWithoutFramesReceived
            ) {
                for (callListener in mgr.listeners) {
                    callListener.onCallsChanged()
                }
            }
        }
    }

    companion object {
        private val TAG: String = "TelephonyMgr"
    }
}
