/*
 * Starts an outgoing conference call to target and tags the new CallSession with conferenceId in
 * callType. If the manager has no calls, it creates a fresh EglBase and runs initCall on the
 * session first. Otherwise it refuses a duplicate conference or an existing one, ends the active
 * calls, and retags some peer sessions. Both paths end with prepareCall and then startCall on the
 * new session.
 */
package app.telephony;

import android.telecom.DisconnectCause;

import com.torvitec.infra.manager.webrtc.CallManager;
import com.torvitec.infra.xmpp.packetextension.jingle.JingleIQ;
import contact.Contact;
import infrastructure.Infrastructure;
import logging.Logger;
import app.metrics.MetricsMgrKt;
import app.rtc.stats.CallSession;
import app.rtc.stats.PeerSession;
import app.rtc.stats.PeerSession.CallMediaType;
import app.session.CallState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.webrtc.EglBase;

public final class ConferenceCallTask implements Runnable {
    public final CallManager manager;
    public final String conferenceId;
    public final String target;

    public ConferenceCallTask(CallManager manager, String conferenceId, String target) {
        this.manager = manager;
        this.conferenceId = conferenceId;
        this.target = target;
    }

    @Override
    public final void run() {
        CallManager dis = this.manager;
        CopyOnWriteArrayList callList = dis.calls;
        boolean isEmpty = callList.isEmpty();

        CallSession call = null;
        String conferenceId = this.conferenceId;
        String target = this.target;

        // Emptiness is judged on the full calls list, while the other branch walks getActiveCalls.
        if (isEmpty) {
            Logger.info("TelephonyMgr", "Make conference call to ".concat(target));
            dis.eglBase = EglBase.create();
            Contact tmpContact = new Contact();

            tmpContact.setJid(target);

            String newSid = JingleIQ.generateSid();
            call = new CallSession(newSid, tmpContact);
            call.setState(CallState.RINGING_OUTGOING);
            call.callType = conferenceId;
            dis.initCall(call, false, false);

            callList.add(call);
        } else {
            // Read before the existing calls are torn down, then copied into the new session's
            // failed flag.
            boolean isFailed = !(dis.failedCall == null);

            if (dis.findConferenceCall(conferenceId) != null) {
                Logger.warn("TelephonyMgr", "This conference already exists: ".concat(conferenceId));
                return;
            }

            ArrayList activeCalls = dis.getActiveCalls();
            int index = 0;

            // The conference test runs inside the loop. If a conference sits at index 2, the calls
            // at 0 and 1 have already been ended when the task returns.
            while (index < activeCalls.size()) {
                CallSession tmpCall = (CallSession) activeCalls.get(index);
                if (tmpCall.callType != null) {
                    Logger.warn("TelephonyMgr", "Existing conference call in progress, ignore it");
                    return;
                }

                Logger.warn("TelephonyMgr", "Existing call in progress, replacing it ".concat(target));
                dis.endCall(tmpCall);
                PeerSession processedPeerSession = dis.getPeerSession(tmpCall.sid);

                // Statistics go into the report only when a peer session for the sid still exists;
                // otherwise null is passed.
                MetricsMgrKt.sendMetricsReport(tmpCall, processedPeerSession,
                        processedPeerSession != null ? processedPeerSession.delegate.getStatistics() : null);

                if (tmpCall.reconnecting) {
                    dis.stopReconnection(tmpCall);
                }

                if (tmpCall.mediaStats != null) {
                    // Code 2 is DisconnectCause.LOCAL; the connection is marked disconnected
                    // before it is destroyed.
                    tmpCall.mediaStats.setDisconnected(new DisconnectCause(2));
                }

                if (tmpCall.mediaStats != null) {
                    tmpCall.mediaStats.destroy();
                }

                index++;
            }

            Contact contact = new Contact();
            contact.setJid(target);

            String newSid = JingleIQ.generateSid();
            call = new CallSession(newSid, contact);
            call.setState(CallState.RINGING_OUTGOING);
            call.callType = conferenceId;
            call.failed = isFailed;
            callList.add(call);

            Iterator iteratorPeerSession = dis.peerSessions.iterator();
            while (iteratorPeerSession.hasNext()) {
                PeerSession nextPeerSession = (PeerSession) iteratorPeerSession.next();
                CallMediaType mediaType = nextPeerSession.mediaType;
                // Only these two media types are switched to ESCALATION; every other peer session
                // keeps its type.
                if (mediaType == CallMediaType.AUDIO_VIDEO_SHARING || mediaType == CallMediaType.SECOND_AUDIO) {
                    nextPeerSession.setMediaType(CallMediaType.ESCALATION);
                }
            }
        }

        // Reached only with a new session from one of the branches, because each early exit
        // returns before this point.
        dis.prepareCall(call);
        dis.startCall(call, target);
    }
}
