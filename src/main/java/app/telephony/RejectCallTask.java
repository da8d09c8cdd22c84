/*
 * Declines an incoming call by sending decline messages through the call manager and, for a
 * mediapillar call, also ending it locally.
 */
package app.telephony;

import com.torvitec.infra.manager.webrtc.CallManager;

import logging.Logger;
import app.rtc.stats.CallSession;
import infrastructure.Infrastructure;

public final class RejectCallTask implements Runnable {
    public final CallSession call;
    public final CallManager manager;
    public final boolean forceDecline;

    public RejectCallTask(CallSession call, CallManager manager, boolean forceDecline) {
        this.call = call;
        this.manager = manager;
        this.forceDecline = forceDecline;
    }

    @Override
    public void run() {
        Logger.info("TelephonyMgr", "Reject call");

        // A null call makes the task do nothing beyond the log line.
        if (call != null) {
            String sid = call.sid;
            String nodeId = Infrastructure.InstanceHolder.getInstance().getUserMgr().getUser().getJid();
            // A decline always goes first to the local user's own JID, with the force flag off.
            manager.sendDecline(sid, nodeId, false);

            // forceDecline is used only for non-mediapillar calls. A mediapillar call declines to
            // its origin only when both the settings flag and the user flag are on. It then ends
            // just this call if other calls remain, or releases everything.
            if (!call.isMediapillar()) {
                manager.sendDecline(sid, call.origin, forceDecline);
            } else {
                if (manager.webRtcSettings.isMediapillarDeclineEnabled()) {
                    boolean contactCall = Infrastructure.InstanceHolder.getInstance().getUserMgr().getUser().getMediapillarDeclineEnabled();
                    if(contactCall) {
                        manager.sendDecline(sid, call.origin, true);
                    }
                }

                if (manager.calls.size() > 1) {
                    manager.endCall(call);
                } else {
                    manager.releaseCall();
                }
            }
        }
    }
}
