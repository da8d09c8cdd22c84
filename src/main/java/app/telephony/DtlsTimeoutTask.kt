/*
 * Timer task that, when run, logs a DTLS timeout warning and has SessionPeerObserver schedule an
 * ICE restart for its call.
 */
package app.telephony

import logging.Logger
import com.torvitec.infra.manager.webrtc.SessionPeerObserver
import java.util.TimerTask

class DtlsTimeoutTask(val webrtcCall: SessionPeerObserver) : TimerTask() {

    override fun run() {
        Logger.warning(
            "TelephonyMgr",
            "DTLS timeout after 3s, request TRANSPORT-REPLACE"
        )
        SessionPeerObserver.scheduleIceRestart(webrtcCall)
    }
}
