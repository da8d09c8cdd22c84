/*
 * Handles one incoming Jingle IQ for the call manager, dispatching on its action to set up,
 * answer, update, hold or tear down WebRTC peer sessions. run reads the manager's call and
 * peer-session lists and drops the packet when no call exists. It then logs the packet, with ip
 * and rel-addr attributes masked unless full logging is on, and switches on the action. Session
 * offers build a CallSession or conference PeerSession, feed the offer SDP to a new PeerConnection
 * and create an answer through a JingleSdpObserver; most other actions delegate to CallManager
 * methods. Exceptions thrown while handling the packet are logged and not rethrown.
 */
package app.telephony;

import android.telecom.Connection;

import com.torvitec.infra.manager.webrtc.CallConnectionService;
import com.torvitec.infra.manager.webrtc.CallManager;
import com.torvitec.infra.manager.webrtc.SessionPeerObserver;
import com.torvitec.infra.xmpp.packetextension.jingle.ContentPacketExtension;
import com.torvitec.infra.xmpp.packetextension.jingle.JingleAction;
import com.torvitec.infra.xmpp.packetextension.jingle.JingleIQ;
import com.torvitec.infra.xmpp.packetextension.jingle.JingleUtils;
import com.torvitec.infra.xmpp.packetextension.jingle.Reason;
import com.torvitec.infra.xmpp.packetextension.jingle.ReasonPacketExtension;
import com.torvitec.infra.xmpp.packetextension.jingle.ReferSessionInfoPacketExtension;
import com.torvitec.infra.xmpp.packetextension.jingle.ReplacesPacketExtension;
import com.torvitec.infra.xmpp.packetextension.jingle.SessionInfoPacketExtension;
import com.torvitec.infra.xmpp.packetextension.jingle.SessionInfoType;

import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import logging.Logger;
import app.metrics.MetricsMgrKt;
import app.rtc.stats.CallSession;
import app.rtc.stats.PeerSession;
import privacy.SdpCleaner;
import app.session.CallState;
import contact.Contact2;
import infrastructure.Infrastructure;
import infrastructure.ServiceContainer;
import kotlin.jvm.internal.Intrinsics;
import org.jivesoftware.smack.packet.IQ;
import org.webrtc.AudioTrack;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;
import org.webrtc.SessionDescription;

/**
 * Runnable used to process a Jingle packet received by the telephony manager.
 *
 * @param manager the reference to telephony manager
 * @param packet the packet to parse and handle.
 */
public final class JingleIqTask implements Runnable {
    public final CallManager manager;
    public final IQ packet;

    public JingleIqTask(CallManager manager, IQ packet) {
        this.manager = manager;
        this.packet = packet;
    }

    @Override
    public final void run() {
        CallManager callManager = manager;
        IQ packet = this.packet;

        // Both are the manager's own CopyOnWriteArrayList instances, so sessions added here are
        // seen by the manager, and iterating them works on a snapshot.
        CopyOnWriteArrayList<PeerSession> listPeerSession = callManager.peerSessions;
        CopyOnWriteArrayList<CallSession> listCallSession = callManager.calls;

        try {
            JingleIQ jingle = (JingleIQ) packet;
            ReplacesPacketExtension replacesExt = jingle.getReplaces();

            // With no call left the packet is ignored; only a replacing session gets an explicit
            // terminate with EXPIRED sent back to its sender.
            if (listCallSession.isEmpty()) {
                Logger.warn("TelephonyMgr", "Received Jingle packet when no call left ! " + packet);

                if (replacesExt != null) {
                    callManager.sendTerminate(jingle.getFrom().toString(), jingle.sid, Reason.EXPIRED);
                }
                return;
            }

            String packetString;
            // Unless full logging is enabled, the ip and rel-addr attributes are masked in the XML
            // that is written to the log.
            if (Infrastructure.InstanceHolder.getInstance().getPlatformServices().getConfigStore().isFullLogEnabled()) {
                packetString = jingle.toXML().toString();
            } else {
                String xmlString = jingle.toXML().toString();
                packetString = SdpCleaner.maskAttribute("rel-addr", SdpCleaner.maskAttribute("ip", xmlString));
            }
            // String.valueOf turns a null action into the text null, so this logging runs before
            // the null check below without throwing.
            String actionString = String.valueOf(jingle.action);
            Locale locale = Locale.getDefault();
            actionString = actionString.toUpperCase(locale);
            Logger.info("TelephonyMgr", "Received : " + actionString + ": " + packetString);

            JingleAction action = jingle.action;
            // A null action is rejected here because switching on a null enum would throw
            // NullPointerException.
            if (action == null) {
                Logger.warn("TelephonyMgr", " : Unknown Jingle IQ received : " + jingle);
                return;
            }
            switch (action) {
                case SESSION_INITIATE: {
                    // A session-initiate takes one of three paths. It is either a replacing
                    // session for an unknown sid, an offer for a known call that has no peer
                    // session, or a media offer for a conference call. Anything else is logged as
                    // an error.
                    CallSession session = callManager.findCall(jingle.sid);
                    if (session == null && replacesExt != null) {
                        // The replaced call must still exist; otherwise the new session is
                        // terminated as EXPIRED and nothing else is set up.
                        CallSession replacedSession = callManager.findCall(replacesExt.getSessionId());

                        if (replacedSession == null) {
                            callManager.sendTerminate(jingle.getFrom().toString(), jingle.sid, Reason.EXPIRED);
                            return;
                        }
                        // The replaced call is released first. Only then is the new CallSession
                        // created, keyed by the new sid and the contact for the sender's bare JID,
                        // and added to the call list.
                        callManager.releaseCallSession(replacedSession);

                        String from = SdpCleaner.getBareJid(jingle.getFrom().toString());
                        Contact2 remoteContact = callManager.getContact(from);
                        session = new CallSession(jingle.sid, remoteContact);
                        session.setState(CallState.RINGING_INCOMING);
                        session.setOrigin(jingle.getFrom().toString());

                        boolean isCallShift;
                        // The attribute map is read under its own lock; a missing callShift value,
                        // or any value other than true, means no state is transferred.
                        synchronized (replacesExt.attributes) {
                            String callShift = replacesExt.getAttribute("callShift");
                            isCallShift = callShift != null && Boolean.parseBoolean(callShift);
                        }
                        if (isCallShift) {
                            // the new session takes over the state of the replaced one
                            session.setMuted(replacedSession.muted);
                            session.reconnecting = replacedSession.reconnecting;
                            session.active = replacedSession.isActive();
                            // Clearing the flag on the replaced session leaves reconnecting set
                            // only on its successor.
                            replacedSession.reconnecting = false;
                        }

                        listCallSession.add(session);
                        callManager.notifyCallAdded(session);
                    }
                    // Runs for a call found by sid or just created above, as long as no peer
                    // session exists yet for that sid.
                    if (session != null && callManager.getPeerSession(jingle.sid) == null) {
                        // The first audio peer session gets AUDIO_VIDEO_SHARING. If a main one
                        // already exists, the new one becomes SECOND_AUDIO. The exception is when
                        // the main one's call is mediapillar: the existing main session is then
                        // retyped to SECOND_AUDIO and the new one keeps AUDIO_VIDEO_SHARING.
                        PeerSession.CallMediaType type = PeerSession.CallMediaType.AUDIO_VIDEO_SHARING;
                        PeerSession peerSession = callManager.getMainPeerSession();
                        if (peerSession != null) {
                            if (peerSession.getCallSession().isMediapillar()) {
                                peerSession.setMediaType(PeerSession.CallMediaType.SECOND_AUDIO);
                            } else {
                                type = PeerSession.CallMediaType.SECOND_AUDIO;
                            }
                        }

                        boolean b = session.isMediapillar();
                        if (b) {
                            // For mediapillar calls, each content whose senders value is initiator
                            // is updated through setAttribute before the offer SDP is built from
                            // the packet.
                            for (Object item : jingle.contents) {
                                ContentPacketExtension c = (ContentPacketExtension) item;
                                if (c.getSenders() == ContentPacketExtension.SendersEnum.initiator) {
                                    c.setAttribute(String.valueOf(ContentPacketExtension.SendersEnum.both), "senders");
                                }
                            }
                        }

                        SessionDescription sessionDescription = JingleUtils.createSessionDescription(jingle, SessionDescription.Type.OFFER.toString(), session.outgoing);
                        Logger.info("TelephonyMgr", JingleUtils.getLoggableDescription(sessionDescription));
                        SessionPeerObserver peerObserver = new SessionPeerObserver(callManager, session, jingle.getFrom().toString(), jingle.sid, type, callManager.context, callManager.webRtcSettings, callManager.capabilities);

                        // If no PeerConnection can be created, the packet is dropped without a
                        // reply or a log entry.
                        PeerConnection pc = callManager.createPeerConnection(session, peerObserver);
                        if (pc != null) {
                            PeerSession newPeerSession = new PeerSession(session, pc, type, jingle.getFrom().toString(), jingle.sid, peerObserver);
                            JingleSdpObserver sdpObserver = new JingleSdpObserver(callManager, newPeerSession, JingleAction.SESSION_ACCEPT, callManager.executor);
                            listPeerSession.add(newPeerSession);
                            // Call-started hooks and the metric report run only for an
                            // AUDIO_VIDEO_SHARING session, not for a SECOND_AUDIO one.
                            if (type == PeerSession.CallMediaType.AUDIO_VIDEO_SHARING) {
                                Infrastructure.InstanceHolder.getShared().onCallStarted();
                                MetricsMgrKt.createMetricReport(session);
                            }
                            pc.setRemoteDescription(sdpObserver, sessionDescription);
                            // The answer is created only if the connection reports
                            // HAVE_REMOTE_OFFER at this point; the observer was given
                            // SESSION_ACCEPT as its action. The call then becomes ACTIVE, a
                            // replacing session skips ensureCallsAdded, and audio setup is posted
                            // to the manager's handler.
                            if (pc.signalingState() == PeerConnection.SignalingState.HAVE_REMOTE_OFFER) {
                                Logger.info("TelephonyMgr", "createAnswer");
                                pc.createAnswer(sdpObserver, new MediaConstraints());
                                session.setState(CallState.ACTIVE);
                                if (replacesExt == null) {
                                    CallConnectionService.ensureCallsAdded(callManager.context, callManager.getCalls());
                                }

                                callManager.notifyCallChanged(session);

                                callManager.handler.post(new CallAudioSetupTask(callManager, session));
                            }
                            return;
                        }

                        return;
                    }
                    // Conference media offers carry an sid that matches no call. The content type
                    // must be sharing, video or audio+video, and the call is looked up by confId
                    // instead.
                    if (session == null && callManager.getPeerSession(jingle.sid) == null && (Intrinsics.areEqual("sharing", jingle.getContentType()) || Intrinsics.areEqual("video", jingle.getContentType()) || Intrinsics.areEqual("audio+video", jingle.getContentType()))) {
                        CallSession conferenceSession = callManager.findConferenceCall(jingle.confId);
                        if (conferenceSession != null) {
                            SessionDescription sessionDescription = JingleUtils.createSessionDescription(jingle, SessionDescription.Type.OFFER.toString(), conferenceSession.outgoing);
                            Logger.info("TelephonyMgr", JingleUtils.getLoggableDescription(sessionDescription));
                            // Content sharing gives SHARING. Video with a conferenceId element
                            // that lacks publisherId gives ACTIVE_SPEAKER. Video with a
                            // publisherId, or with no conferenceId element at all, gives
                            // DISTANT_VIDEO.
                            PeerSession.CallMediaType mediaType = PeerSession.CallMediaType.SHARING;
                            if (Intrinsics.areEqual("video", jingle.getContentType()) || Intrinsics.areEqual("audio+video", jingle.getContentType())) {
                                mediaType = jingle.conferenceId != null && jingle.conferenceId.getAttribute("publisherId") == null ? PeerSession.CallMediaType.ACTIVE_SPEAKER : PeerSession.CallMediaType.DISTANT_VIDEO;
                            }

                            SessionPeerObserver peerObserver = new SessionPeerObserver(callManager, conferenceSession, jingle.getFrom().toString(), jingle.sid, mediaType, callManager.context, callManager.webRtcSettings, callManager.capabilities);
                            // Conference media uses the sharing PeerConnection factory with false
                            // as its flag, unlike the main call path above.
                            PeerConnection pc = callManager.createSharingPeerConnection(false, peerObserver);
                            if (pc != null) {
                                PeerSession conferencePeerSession = new PeerSession(conferenceSession, pc, mediaType, jingle.getFrom().toString(), jingle.sid, peerObserver);
                                JingleSdpObserver sdpObserver = new JingleSdpObserver(callManager, conferencePeerSession, JingleAction.SESSION_ACCEPT, callManager.executor);
                                if (jingle.conferenceId != null) {
                                    conferencePeerSession.setPublisherId(jingle.conferenceId.getAttribute("publisherId"));
                                }

                                listPeerSession.add(conferencePeerSession);
                                pc.setRemoteDescription(sdpObserver, sessionDescription);
                                // Unlike the main path, answering here changes no call state and
                                // posts no audio setup; only a change notification is sent.
                                if (pc.signalingState() == PeerConnection.SignalingState.HAVE_REMOTE_OFFER) {
                                    Logger.info("TelephonyMgr", "createAnswer");
                                    pc.createAnswer(sdpObserver, new MediaConstraints());
                                    callManager.notifyCallChanged(conferenceSession);
                                }
                                return;
                            }

                            return;
                        }
                        Logger.error("TelephonyMgr", "Received SESSION INITIATE for unknown conference call");
                        return;
                    }
                    // Reached when a peer session already exists for the sid, or when an unknown
                    // sid carries a content type outside the three conference types.
                    Logger.error("TelephonyMgr", "Received SESSION INITIATE while peerconnection is not null");

                    return;
                }
                case SESSION_ACCEPT: {
                    PeerSession peerSession = callManager.getPeerSession(jingle.sid);
                    if (peerSession == null) {
                        Logger.error("TelephonyMgr", "No session found for SESSION_ACCEPT with SID: " + jingle.sid);
                        return;
                    }
                    SessionDescription sessionDescription = JingleUtils.createSessionDescription(jingle, SessionDescription.Type.ANSWER.toString(), peerSession.getCallSession().outgoing);
                    Logger.info("TelephonyMgr", JingleUtils.getLoggableDescription(sessionDescription));
                    // WebRTC accepts a remote answer only while a local offer is pending, so the
                    // answer is applied only outside STABLE.
                    if (peerSession.getPeerConnection().signalingState() != PeerConnection.SignalingState.STABLE) {
                        PeerConnection pc = peerSession.getPeerConnection();
                        JingleSdpObserver sdpObserver = new JingleSdpObserver(callManager, peerSession, (JingleAction) null, callManager.executor);
                        pc.setRemoteDescription(sdpObserver, sessionDescription);
                    }
                    // Audio peer sessions, main or second, then get audio setup, call-started
                    // hooks, a metric report, and connected and accepted notifications. This
                    // happens even when the answer was skipped above. Video and sharing sessions
                    // get none of these.
                    if (peerSession.mediaType == PeerSession.CallMediaType.AUDIO_VIDEO_SHARING || peerSession.mediaType == PeerSession.CallMediaType.SECOND_AUDIO) {
                        callManager.handler.post(new CallAudioSetupTask(callManager, peerSession.getCallSession()));
                        Infrastructure.InstanceHolder.getShared().onCallStarted();
                        MetricsMgrKt.createMetricReport(peerSession.getCallSession());
                        callManager.onCallConnected(peerSession.getCallSession());
                        callManager.onCallAccepted(peerSession.getCallSession());
                    }
                    return;
                }
                case TRANSPORT_REPLACE:
                    callManager.handleTransportChange(jingle);
                    return;
                case TRANSPORT_ACCEPT:
                    callManager.handleContentChange(jingle, JingleAction.TRANSPORT_ACCEPT);
                    return;
                case TRANSPORT_INFO: {
                    String media = "audio";
                    // The media name is the last non-null content name, defaulting to audio; for
                    // example, contents named audio then video give video.
                    for (Object item : jingle.contents) {
                        String name = ((ContentPacketExtension) item).getName();
                        if (name != null)
                            media = name;
                    }
                    // Candidates that the manager filters are logged and not added.
                    if (callManager.isFilteredCandidate(jingle)) {
                        Logger.warn("TelephonyMgr", "Filtered received ice candidate: " + jingle.toXML());
                        return;
                    }
                    callManager.addRemoteCandidates(jingle, media);
                    return;
                }
                case TRANSPORT_REJECT: {
                    // After the transport change, the call's observers are notified if the sid
                    // still matches a call.
                    callManager.handleTransportChange(jingle);
                    CallSession session = callManager.findCall(jingle.sid);
                    if (session != null) {
                        callManager.notifyCallChanged(session);
                    }
                    return;
                }
                case SESSION_TERMINATE: {
                    PeerSession peerSession = callManager.getPeerSession(jingle.sid);
                    if (peerSession != null) {
                        ReasonPacketExtension reason = jingle.reason;
                        if (Intrinsics.areEqual("noOwnerFound", reason != null ? reason.getText() : null)) {
                            peerSession.getCallSession();
                        }
                        Intrinsics.areEqual("audio timeout", reason != null ? reason.getText() : null);
                        // Tear-down depends on which peer session ends. The main one releases the
                        // whole call when at most one call is tracked; otherwise only that peer
                        // session is removed. The second one closes the second session. The first
                        // LOCAL_SHARING session stops local sharing, and any other session is just
                        // removed.
                        if (Intrinsics.areEqual(callManager.getMainPeerSession(), peerSession)) {
                            if (listCallSession.size() <= 1) {
                                peerSession.getCallSession();
                                callManager.releaseCall();
                            } else {
                                callManager.removePeerSession(peerSession);
                            }
                        } else if (Intrinsics.areEqual(callManager.getSecondPeerSession(), peerSession)) {
                            callManager.closeSecondSession(peerSession.getCallSession());
                        } else {
                            PeerSession localSharingSession = null;
                            Iterator<PeerSession> iterator = callManager.peerSessions.iterator();
                            while (iterator.hasNext()) {
                                PeerSession candidate = iterator.next();
                                if (candidate.mediaType == PeerSession.CallMediaType.LOCAL_SHARING) {
                                    localSharingSession = candidate;
                                    break;
                                }
                            }

                            if (Intrinsics.areEqual(localSharingSession, peerSession)) {
                                callManager.stopLocalSharing(peerSession.getCallSession());
                            } else {
                                callManager.removePeerSession(peerSession);
                            }
                        }
                    } else {
                        // An sid with no peer session is still reported to the manager.
                        callManager.onUnknownSessionTerminated(jingle.sid);
                    }
                    // The EXPIRED check runs for both known and unknown sids, after the tear-down
                    // above.
                    ReasonPacketExtension terminateReason = jingle.reason;
                    Reason reasonValue;
                    if (terminateReason != null)
                        reasonValue = terminateReason.getReason();
                    else
                        reasonValue = null;
                    if (reasonValue == Reason.EXPIRED) {
                        callManager.onSessionExpired();
                    }
                    return;
                }
                case CONTENT_REMOVE:
                case CONTENT_ACCEPT:
                case CONTENT_ADD:
                    // All three content actions are handled the same way, each passed on as
                    // CONTENT_ACCEPT.
                    callManager.handleContentChange(jingle, JingleAction.CONTENT_ACCEPT);
                    return;
                case DESCRIPTION_INFO:
                    callManager.handleDescriptionInfo(jingle);
                    return;
                case SESSION_INFO: {
                    // Hold, unhold and renew need both a call matching the sid and a session-info
                    // element; otherwise only the refer check below runs.
                    SessionInfoPacketExtension sessionInfo = jingle.getSessionInfo();
                    CallSession session = callManager.findCall(jingle.sid);
                    if (session != null && sessionInfo != null) {
                        SessionInfoType info = sessionInfo.getInfoType();
                        if (info == SessionInfoType.hold) {
                            PeerSession peerSession = callManager.getPeerSession(jingle.sid);
                            PeerConnection pc = peerSession != null ? peerSession.getPeerConnection() : null;
                            if (pc != null) {
                                peerSession.onHold = true;
                                // Hold first disables every local audio track and marks the peer
                                // session as on hold.
                                for (RtpSender sender : peerSession.getPeerConnection().getSenders()) {
                                    MediaStreamTrack track = sender.track();
                                    AudioTrack audioTrack = track instanceof AudioTrack ? (AudioTrack) track : null;
                                    if (audioTrack != null) {
                                        audioTrack.setEnabled(false);
                                    }
                                }

                                // Mediapillar calls renegotiate: audio transceivers become
                                // SEND_ONLY, and a new offer is created with a CONTENT_MODIFY
                                // observer. The telecom connection, if any, is then put on hold.
                                // Other calls only set speaking, move to HELD and notify.
                                if (session.isMediapillar()) {
                                    JingleSdpObserver sdpObserver = new JingleSdpObserver(callManager, peerSession, JingleAction.CONTENT_MODIFY, callManager.executor);
                                    for (RtpTransceiver transceiver : peerSession.getPeerConnection().getTransceivers()) {
                                        if (transceiver.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO) {
                                            transceiver.setDirection(RtpTransceiver.RtpTransceiverDirection.SEND_ONLY);
                                        }
                                    }

                                    peerSession.getPeerConnection().createOffer(sdpObserver, CallManager.createOfferConstraints(session, false, false));
                                    Connection connection = session.mediaStats;
                                    if (connection != null) {
                                        connection.setOnHold();
                                    }
                                } else {
                                    session.speaking = true;
                                    session.setState(CallState.HELD);
                                    callManager.notifyCallChanged(session);
                                }
                            }
                        } else if (info == SessionInfoType.unhold) {
                            PeerSession peerSession = callManager.getPeerSession(jingle.sid);
                            if ((peerSession != null ? peerSession.getPeerConnection() : null) != null) {
                                peerSession.onHold = false;

                                for (RtpSender sender : peerSession.getPeerConnection().getSenders()) {
                                    MediaStreamTrack track = sender.track();
                                    AudioTrack audioTrack = track instanceof AudioTrack ? (AudioTrack) track : null;
                                    if (audioTrack != null) {
                                        // Audio tracks are re-enabled only if the call has not
                                        // ended.
                                        audioTrack.setEnabled(!session.isEnded());
                                    }
                                }

                                // Unhold mirrors hold: audio returns to SEND_RECV, and the offer
                                // constraints get true as their last flag where hold passed false.
                                // The telecom connection becomes active, and non-mediapillar calls
                                // go back to ACTIVE.
                                if (session.isMediapillar()) {
                                    JingleSdpObserver sdpObserver = new JingleSdpObserver(callManager, peerSession, JingleAction.CONTENT_MODIFY, callManager.executor);
                                    for (RtpTransceiver transceiver : peerSession.getPeerConnection().getTransceivers()) {
                                        if (transceiver.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO) {
                                            transceiver.setDirection(RtpTransceiver.RtpTransceiverDirection.SEND_RECV);
                                        }
                                    }

                                    peerSession.getPeerConnection().createOffer(sdpObserver, CallManager.createOfferConstraints(session, false, true));
                                    Connection connection = session.mediaStats;
                                    if (connection != null) {
                                        connection.setActive();
                                    }
                                } else {
                                    session.speaking = false;
                                    session.setState(CallState.ACTIVE);
                                    callManager.notifyCallChanged(session);
                                }
                            }
                        } else if (info == SessionInfoType.renew) {
                            // Renew creates a fresh offer with the same constraints as unhold,
                            // without touching hold state or transceiver directions.
                            PeerSession peerSession = callManager.getPeerSession(jingle.sid);
                            if (peerSession != null) {
                                PeerConnection pc = peerSession.getPeerConnection();
                                if (pc != null) {
                                    pc.createOffer(new JingleSdpObserver(callManager, peerSession, JingleAction.CONTENT_MODIFY, callManager.executor), CallManager.createOfferConstraints(session, false, true));
                                }
                            }
                        }
                    }

                    // A refer element is passed on whatever the info type, even when no call
                    // matched the sid, in which case session is null.
                    ReferSessionInfoPacketExtension referInfo = sessionInfo instanceof ReferSessionInfoPacketExtension ? (ReferSessionInfoPacketExtension) sessionInfo : null;
                    if (referInfo != null) {
                        callManager.handleRefer(session, referInfo);
                    }
                    return;
                }

              default:
                Logger.warn("TelephonyMgr", " : Unknown Jingle IQ received : " + jingle);
                return;
            }

        } catch (Exception e) {
            // Any failure ends up here and is only logged, including a packet that is not a
            // JingleIQ.
            Logger.exception("TelephonyMgr", "Error", e);
        }
    }
}
