/*
 * Runs one of two deferred actions chosen by kind. Kind 0 takes a CallSession and a CallManager
 * and resumes that call from hold. It first checks for a missing call, a missing peer session, a
 * session not on hold and a call already active. It then holds every other active non-MediaPillar
 * call and marks the Telecom connection active, and updates state, streams, listeners and
 * signalling before notifying the manager. Any other kind resumes a coroutine continuation with
 * Unit on a given dispatcher.
 */
package app.telephony;

import android.telecom.Connection;

import app.metrics.DefaultMetricContext;
import app.metrics.MetricsMgrKt;
import app.phone.ListenerRegistry;
import app.rtc.stats.CallSession;
import app.rtc.stats.PeerSession;
import app.session.CallState;

import com.torvitec.infra.manager.webrtc.CallManager;
import com.torvitec.infra.xmpp.packetextension.jingle.JingleIQ;
import com.torvitec.infra.xmpp.packetextension.jingle.JinglePacketFactory;
import com.torvitec.infra.xmpp.packetextension.jingle.SessionInfoPacketExtension;
import com.torvitec.infra.xmpp.packetextension.jingle.SessionInfoType;

import conference.Conference;
import conference.ConferenceMgr;
import conference.UnHoldUserParticipantCoroutineKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineStart;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

import infrastructure.Infrastructure;

import java.util.HashSet;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import logging.Logger;

public final class CallUnholdTask implements Runnable {

    public final int kind;
    public final Object first;
    /**
     * first and second are untyped and cast in run according to kind, so a mismatched pair fails
     * with ClassCastException only when run executes.
     */
    public final Object second;

    public CallUnholdTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                CallSession currentSession = (CallSession) this.first;
                CallManager callsManagerSingleton = (CallManager) this.second;
                // Each early return below only logs a warning, leaves every call untouched and
                // skips notifyCallChanged.
                if (currentSession == null) {
                    Logger.warn("TelephonyMgr", "Unhold - No current call");
                    return;
                }
                String sid = currentSession.sid;
                Logger.debug("TelephonyMgr", "Unhold sid:" + sid);
                PeerSession peerSession = callsManagerSingleton.getPeerSession(sid);
                if (peerSession == null) {
                    Logger.warn("TelephonyMgr", "No peerConnection left");
                    return;
                }
                // Both checks must pass: the peer session must be on hold and the call state must
                // not already be ACTIVE.
                if (!peerSession.onHold) {
                    Logger.warn("TelephonyMgr", "Session is already active");
                    return;
                } else if (currentSession.state == CallState.ACTIVE) {
                    Logger.warn("TelephonyMgr", "Call is already active");
                    return;
                } else {
                    // Put every other active call on hold before resuming this one.
                    List<CallSession> togglePairedCalls = callsManagerSingleton.getCalls();
                    // The current call is not ACTIVE at this point, so only other calls are held;
                    // each hold also records one alternate metric, so two active calls record two.
                    for (CallSession callSession : togglePairedCalls) {
                        if (!callSession.isMediapillar()) {
                            if (callSession.state == CallState.ACTIVE) {
                                MetricsMgrKt.createRainbowAnalytics("multi-call-management", "alternate", new DefaultMetricContext());
                                callsManagerSingleton.holdCall(callSession);
                            }
                        }
                    }
                    // The Telecom Connection is marked active for MediaPillar and normal calls
                    // alike, before the MediaPillar branch.
                    Connection connection = currentSession.mediaStats;
                    if (connection != null) {
                        connection.setActive();
                    }
                    // A MediaPillar call skips renegotiation, state, streams, listeners and
                    // signalling, yet still reaches notifyCallChanged.
                    if (currentSession.isMediapillar()) {
                        Logger.warn("TelephonyMgr", "Current call is MediaPillar");
                    } else {
                        // A renegotiation deferred while on hold runs now, and the flag is cleared
                        // so a later unhold does not repeat it.
                        if (currentSession.renegotiating) {
                            callsManagerSingleton.renegotiateSession(currentSession, currentSession.active);
                            currentSession.renegotiating = false;
                        }
                        // Clearing onHold and setting ACTIVE happen before updateStreams and the
                        // listener calls below.
                        peerSession.onHold = false;
                        currentSession.setState(CallState.ACTIVE);
                        callsManagerSingleton.updateStreams(false, true, true, currentSession);
                        // While recording, every call from getCalls, the current one included,
                        // gets a second stream update with different flags.
                        if (currentSession.recording) {
                            List<CallSession> otherCalls = callsManagerSingleton.getCalls();
                            for (CallSession otherCall : otherCalls) {
                                callsManagerSingleton.updateStreams(true, true, false, otherCall);
                            }
                        }
                        for (ListenerRegistry.RegistryListener registryListener : (HashSet<ListenerRegistry.RegistryListener>) ListenerRegistry.listeners) {
                            registryListener.onRegistryEvent();
                        }
                        String callType = currentSession.callType;
                        // A non-null callType routes the unhold through the conference found by
                        // that value; otherwise a Jingle session-info unhold goes to the peer.
                        if (callType != null) {
                            ConferenceMgr conferenceMgr = Infrastructure.InstanceHolder.getInstance().getConferenceMgr();
                            Logger.debug("ConferenceMgr", "unHoldUserParticipant");
                            Conference conference = conferenceMgr.findConference(callType);
                            // The coroutine is launched only when the conference exists and has a
                            // connected participant; if not, this path sends no unhold signalling.
                            if ((conference != null ? conference.findFirstConnected() : null) != null) {
                                BuildersKt.launch(Infrastructure.InstanceHolder.getInstance().getServices(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                        (scope, continuation) -> UnHoldUserParticipantCoroutineKt.unHoldUserParticipantCoroutine(callType, conference, continuation));
                            }
                        } else {
                            JinglePacketFactory jinglePacketFactory = JinglePacketFactory.INSTANCE;
                            String origin = currentSession.origin;
                            Jid jid = null;
                            try {
                                // If origin fails stringprep, jid stays null and the session-info
                                // packet is still built and sent with it.
                                jid = JidCreate.from(origin);
                            } catch (XmppStringprepException e) {
                                // An unparsable origin leaves the recipient unset.
                            }
                            SessionInfoType sessionInfoType = SessionInfoType.unhold;
                            Intrinsics.checkNotNullParameter(sessionInfoType, "type");
                            JingleIQ jingleIq = jinglePacketFactory.createSessionInfoPacket(jid, sid);
                            jingleIq.setSessionInfo(new SessionInfoPacketExtension(sessionInfoType));
                            callsManagerSingleton.sendIq(jingleIq);
                        }
                    }
                    // Reached by every call that passed the checks above, MediaPillar or not.
                    callsManagerSingleton.notifyCallChanged(currentSession);
                }
                break;
            // Resumes the continuation with Unit in the thread running this task, skipping that
            // dispatcher's dispatch step.
            default:
                ((CancellableContinuation<Unit>) this.first).resumeUndispatched((CoroutineDispatcher) this.second, Unit.INSTANCE);
                break;
        }
    }
}
