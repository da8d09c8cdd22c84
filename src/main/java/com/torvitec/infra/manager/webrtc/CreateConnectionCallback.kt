/*
 * Handles the telecom layer's reply to a connection request for one call session. If the session
 * is no longer among the manager's live calls, the new connection is disconnected locally and
 * destroyed. Otherwise it may set initial audio state and tells listeners whether the session is
 * shared. Both branches then release the latch and notify a state change.
 */
package com.torvitec.infra.manager.webrtc

import android.media.AudioManager
import android.telecom.DisconnectCause
import app.rtc.stats.CallSession
import app.session.CallState
import app.telephony.CallConnection
import java.util.concurrent.CountDownLatch
import logging.Logger

class CreateConnectionCallback(
    private val callManager: CallManager,
    private val session: CallSession,
    private val latch: CountDownLatch
) : CallConnectionService.ConnectionCallback {

    override fun onConnectionCreated(connection: CallConnection?) {
        val previousCalls = callManager.activeCalls
        val liveCalls = callManager.getCalls()
        if (!liveCalls.contains(session)) {
            Logger.warn(TAG, "Call has been already terminated after createCallConnection callback")
            connection?.apply {
                setDisconnected(DisconnectCause(DisconnectCause.LOCAL))
                destroy()
            }
        } else {
            // Audio setup runs only when at most one call was active and the session has no media
            // stats yet.
            if (previousCalls.size <= 1 && session.mediaStats == null) {
                val state = session.state
                if (state == CallState.RINGING_OUTGOING) {
                    callManager.audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                    callManager.setAudioState(2)
                } else if (state == CallState.RINGING_INCOMING) {
                    callManager.setAudioState(6)
                }
            }
            callManager.listeners.forEach {
                // The shared flag is true only past index zero; a first or absent session (index
                // -1) reports false.
                it.onSharingChanged(session, previousCalls.indexOf(session) > 0)
            }
        }
        latch.countDown()
        callManager.notifyStateChanged()
    }
    companion object {
        private const val TAG = "TelephonyMgr"
    }
}
