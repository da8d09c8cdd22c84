/*
 * Timer task that, when run, launches a blind transfer using the session's display name and the
 * given transfer id; it does nothing if either is null.
 */
package com.torvitec.infra.manager.webrtc

import app.rtc.stats.CallSession
import app.phone.blindTransferTask
import infrastructure.Infrastructure
import kotlinx.coroutines.launch
import java.util.TimerTask

class PresenceTimerTask(
    private val session: CallSession,
    private val blindTransferId: String?
) : TimerTask() {
    override fun run() {
        val phoneStateMachine = Infrastructure.InstanceHolder.getInstance().phoneStateMachine
        session.displayName?.let { displayName ->
            blindTransferId?.let { transferId ->
                Infrastructure.InstanceHolder.getInstance().services.launch {
                    blindTransferTask(displayName, transferId)
                }
            }
        }
    }
}
