/*
 * Timer task that schedules an ICE restart for its call when run.
 */
package app.telephony

import com.torvitec.infra.manager.webrtc.SessionPeerObserver
import java.util.TimerTask

class TransportReplaceTask(val webrtcCall: SessionPeerObserver) : TimerTask() {

    override fun run() {
        SessionPeerObserver.scheduleIceRestart(webrtcCall)
    }
}
