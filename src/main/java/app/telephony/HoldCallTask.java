/*
 * Puts one call on hold after a chain of guards. A null session, a missing peer session for its
 * sid, a peer session that is already held or of ESCALATION type, or a call already in HELD state
 * each log a warning and return. Past the guards, the Android Connection, if there is one, is
 * marked on hold. Media pillar calls then only tell call listeners they are idle. Other calls mark
 * the peer session held, move to HELD, update streams and notify registry listeners. They then
 * either hold the user in a conference or send a Jingle session-info hold IQ to the origin. Every
 * path past the guards ends with notifyCallChanged.
 */
package app.telephony;

import android.telecom.Connection;

import com.torvitec.infra.manager.webrtc.CallManager;
import com.torvitec.infra.xmpp.packetextension.jingle.JingleIQ;
import com.torvitec.infra.xmpp.packetextension.jingle.JinglePacketFactory;
import com.torvitec.infra.xmpp.packetextension.jingle.SessionInfoPacketExtension;
import com.torvitec.infra.xmpp.packetextension.jingle.SessionInfoType;

import app.phone.ListenerRegistry;
import app.rtc.stats.CallListener;
import app.rtc.stats.CallSession;
import app.rtc.stats.PeerSession;
import app.session.CallState;
import conference.Conference;
import conference.ConferenceMgr;
import conference.HoldUserParticipantCoroutineKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import infrastructure.Infrastructure;
import kotlinx.coroutines.BuildersKt;
import logging.Logger;

import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

public final class HoldCallTask implements Runnable {

    public final CallSession session;
    public final CallManager manager;

    public HoldCallTask(CallManager manager, CallSession session) {
        this.session = session;
        this.manager = manager;
    }

    @Override
    public final void run() {

        Logger.info("TelephonyMgr", "Hold");

        CallSession callSession = session;
        if (callSession == null) {
            Logger.warn("TelephonyMgr", "No current call");
            return;
        }

        String sid = callSession.sid;
        CallManager callManager = manager;
        PeerSession peerSession = callManager.getPeerSession(sid);
        if (peerSession == null) {
            Logger.warn("TelephonyMgr", "No peerConnection left");
            return;
        }

        // The held flag and the HELD state are checked separately because the non-pillar path sets
        // both. A media pillar call sets neither, so holding it again passes these guards a second
        // time.
        if (peerSession.held) {
            Logger.warn("TelephonyMgr", "Session is already held");
            return;
        }

        if (peerSession.mediaType == PeerSession.CallMediaType.ESCALATION) {
            Logger.warn("TelephonyMgr", "Session is ESCALATION");
            return;
        }

        if (callSession.state == CallState.HELD) {
            Logger.warn("TelephonyMgr", "Call is already held");
            return;
        }

        Connection connection = callSession.mediaStats;
        if (connection != null) {
            connection.setOnHold();
        }

        if (callSession.isMediapillar()) {
            Logger.warn("TelephonyMgr", "Current call is MediaPillar");
            for (CallListener callListener: callManager.listeners) {
                callListener.onCallIdle();
            }
        } else {
            // For a reconnecting call, video is suspended and the call is flagged for
            // renegotiation before the hold state is applied.
            if (callSession.reconnecting) {
                callManager.suspendVideo(callSession);
                callSession.renegotiating = true;
            }

            peerSession.held = true;
            callSession.setState(CallState.HELD);
            callSession.recording = callSession.ended;
            callManager.updateStreams(true, true, true, callSession);

            for (ListenerRegistry.RegistryListener listener : ListenerRegistry.listeners) {
                listener.onRegistryEvent();
            }

            // A non-null callType is used as a conference id, and the hold then goes through the
            // conference manager instead of a peer-to-peer IQ.
            String conferenceId = callSession.callType;
            if (conferenceId != null) {
                ConferenceMgr conferenceMgr = Infrastructure.InstanceHolder.getInstance().getConferenceMgr();

                Logger.info("ConferenceMgr", "holdUserParticipant");
                Conference conference = conferenceMgr.findConference(conferenceId);
                // The coroutine is launched only when the conference is found and has a connected
                // participant. Otherwise nothing is sent for the conference, even though the call
                // is already marked HELD locally.
                if ((conference != null ? conference.findFirstConnected() : null) != null) {
                    BuildersKt.launch(Infrastructure.InstanceHolder.getInstance().getServices(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (scope, continuation) -> HoldUserParticipantCoroutineKt.holdUserParticipantCoroutine(conferenceId, conference, continuation));
                }
            } else {
                // The recipient stays null if the origin cannot be parsed, and the IQ is still
                // built and sent.
                Jid to = null;
                try {
                    to = JidCreate.from(callSession.origin);
                } catch (XmppStringprepException e) {
                    // an unparsable origin leaves the IQ without a recipient
                }
                JingleIQ sessionInfoIQ = JinglePacketFactory.INSTANCE.createSessionInfoPacket(to, sid);
                sessionInfoIQ.setSessionInfo(new SessionInfoPacketExtension(SessionInfoType.hold));
                callManager.sendIq(sessionInfoIQ);
            }
        }
        callManager.notifyCallChanged(callSession);
    }
}
