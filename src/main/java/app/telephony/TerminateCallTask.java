/*
 * Tears down the call state held by the call manager in one pass. It clears pending proposals and
 * calls, cancels each peer session's stats, hangup and DTLS timers, and sends a metrics report for
 * each active call. It then releases WebRTC resources: the capturer, the local video track, peer
 * connections, the factory, the EGL context, and the media, video and texture sources. The first
 * call in the list is set to RELEASING, its conference is reset when active, and the call is
 * released and removed. Its Android Connection is then disconnected and audio focus dropped.
 * Finally, the XMPP connection is disconnected when it is both connected and authenticated.
 */
package app.telephony;

import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.util.Pair;

import com.torvitec.infra.manager.webrtc.CallManager;
import com.torvitec.infra.xmpp.packetextension.conference.ConferenceStateExtension;
import com.torvitec.infra.xmpp.packetextension.initiation.ProposePacketExtension;

import app.metrics.MetricsMgrKt;
import app.rtc.stats.CallSession;
import app.rtc.stats.PeerSession;
import app.session.CallState;
import conference.Conference;
import conference.ConferenceMgr;
import infrastructure.Infrastructure;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import logging.Logger;

import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

import app.xmpp.WebSocketConnection;
import org.webrtc.EglBase;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoTrack;

public final class TerminateCallTask implements Runnable {

    public final CallManager manager;

    public TerminateCallTask(CallManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {

        CallManager callManager = manager;
        HashMap<String, Pair<String, ProposePacketExtension>> pendingProposals =
                callManager.pendingProposals;
        AudioManager audioManager = callManager.audioManager;
        CopyOnWriteArrayList<CallSession> callList = callManager.calls;

        pendingProposals.clear();
        callManager.pendingCalls.clear();

        CopyOnWriteArrayList<PeerSession> peerSessions = callManager.peerSessions;

        // Stats timers are cancelled first, but each delegate's statistics are still read for the
        // final metrics report below.
        for (PeerSession peerSession : peerSessions) {
            Timer statsTimer = peerSession.delegate.getStatsTimer();
            if (statsTimer != null) {
                statsTimer.cancel();
            }
        }

        for (CallSession call : callManager.getActiveCalls()) {
            // A call without a peer session still gets a report, with a null session and null
            // statistics.
            PeerSession peerSession = callManager.getPeerSession(call.sid);
            MetricsMgrKt.sendMetricsReport(
                    call,
                    peerSession,
                    peerSession != null ? peerSession.delegate.getStatistics() : null
            );
       }

        // The finally block disposes the capturer and clears the field whether or not stopCapture
        // throws.
        try {
            VideoCapturer videoCapturer = callManager.videoCapturer;
            if (videoCapturer != null) {
                videoCapturer.stopCapture();
            }
        } catch (Exception e) {
            Logger.error("TelephonyMgr", "Unable to stop video capture: ", e);
        } finally {
            VideoCapturer videoCapturer = callManager.videoCapturer;
            if (videoCapturer != null) {
                videoCapturer.dispose();
            }
            callManager.videoCapturer = null;
        }

        VideoTrack videoTrack = callManager.videoTrack;
        if (videoTrack != null) {
            videoTrack.dispose();
            callManager.videoTrack = null;
        }

        for (PeerSession peerSession: peerSessions) {
            peerSession.delegate.stopHangupTimers();
            Timer dtlsTimer = peerSession.delegate.getDtlsConnectedTimer();
            if (dtlsTimer != null) {
                dtlsTimer.cancel();
            }

            // Removing while looping is allowed because CopyOnWriteArrayList iterates over a
            // snapshot. Sessions of type AUDIO_VIDEO_SHARING are not removed by this loop.
            if (peerSession.mediaType != PeerSession.CallMediaType.AUDIO_VIDEO_SHARING) {
                callManager.removePeerSession(peerSession);
            }
        }

        // The main peer session's connection is disposed, and the session is taken out of the list
        // directly rather than through removePeerSession.
        PeerSession peerSession = callManager.getMainPeerSession();
        if (peerSession != null) {
            peerSession.getPeerConnection().dispose();
            peerSessions.remove(peerSession);
        }

        // Only the first call in the list goes through the state, conference and release steps
        // below.
        CallSession callSession = (CallSession) CollectionsKt.firstOrNull(callList);
        if (callSession != null) {
            callSession.setState(CallState.RELEASING);
        }

        if ((callSession != null ? callSession.callType : null) != null) {

            ConferenceMgr conferenceMgr = Infrastructure.InstanceHolder.getInstance().getConferenceMgr();
            Conference conference = conferenceMgr.findConference(callSession.callType);
            if (conference != null) {
                ConferenceStateExtension confState = conference.getConfState();
                if (confState != null) {
                    // A conference is reset only when its state reports active: its participants
                    // are cleared, its state is set to null and its listeners are notified.
                    if (confState.getActive()) {
                        conference.getParticipants().clear();
                        conference.setConfState(null);
                        conference.notifyListeners();
                    }
                }
            }
        }

        if (callSession != null) {
            callManager.releaseCallSession(callSession);
        }

        if (callManager.peerConnectionFactory != null) {
            callManager.peerConnectionFactory.dispose();
        }
        callManager.peerConnectionFactory = null;

        // Emptiness is checked first because remove(0) on an empty list throws
        // IndexOutOfBoundsException.
        CallSession firstCallSession =
                (CallSession) (callList.isEmpty() ? null : callList.remove(0));
        CallSession currentCallSession = firstCallSession;

        if (currentCallSession != null) {
            Intrinsics.checkNotNullParameter(RecordingState.RECORDING_OFF, "<set-?>");

            // A call with an Android Connection has it disconnected with cause LOCAL and
            // destroyed. Without one, an AudioRouteTask with argument 0 is posted to the manager's
            // handler.
            if (currentCallSession.mediaStats != null) {
                Connection connection = currentCallSession.mediaStats;
                if (connection != null) {
                    connection.setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
                    Connection connection1 = currentCallSession.mediaStats;
                    if (connection1 != null) {
                        connection1.destroy();
                    }
                }
            } else {
                callManager.handler.post(new AudioRouteTask(manager, 0));
            }
            audioManager.setMode(AudioManager.MODE_NORMAL);
            // The field is cleared before focus is abandoned, so a later run does not abandon the
            // same request again. A result other than granted is only logged.
            if (callManager.audioFocusRequest != null) {
                AudioFocusRequest audioFocusRequest =
                        callManager.audioFocusRequest;
                callManager.audioFocusRequest = null;
                int result = audioManager.abandonAudioFocusRequest(audioFocusRequest);
                if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    Logger.warn("TelephonyMgr", "AudioManager.AUDIOFOCUS REQUEST DENIED");
                }
            }
        }

        // A null eglBase throws Kotlin's UninitializedPropertyAccessException, which is a
        // RuntimeException. That case and a failing release are both caught and logged as already
        // released.
        try {
            EglBase eglBase = callManager.eglBase;
            if (eglBase != null) {
                eglBase.release();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("eglBase");
                throw null;
            }
        } catch (RuntimeException e) {
            Logger.warn("TelephonyMgr", "Egl context is already released");
        }

        // Each source is disposed when present, and its field is set to null either way so later
        // code sees it as gone.
        if (callManager.mediaSource != null) {
            callManager.mediaSource.dispose();
        }
        callManager.mediaSource = null;
        if (callManager.videoSource != null) {
            callManager.videoSource.dispose();
        }
        callManager.videoSource = null;
        if (callManager.surfaceTextureHelper != null) {
            callManager.surfaceTextureHelper.dispose();
        }
        callManager.surfaceTextureHelper = null;

        WebSocketConnection abstractXMPPConnection;
        // Disconnect is requested only for a connection that is both connected and authenticated.
        // A connected but unauthenticated one is left as it is.
        if ((abstractXMPPConnection = callManager.xmppConnection) != null &&
                abstractXMPPConnection.isConnected()) {
            WebSocketConnection abstractXMPPConnection1;
            if ((abstractXMPPConnection1 = callManager.xmppConnection) != null) {
                if (abstractXMPPConnection1.isAuthenticated()) {
                    callManager.disconnectXmpp();
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("connection");
                throw null;
            }
        }

        Logger.info("TelephonyMgr", "Call is terminated");
    }
}
