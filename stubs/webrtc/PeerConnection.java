// Stand-in for org.webrtc (the WebRTC engine is native Android code that does not load on a JVM):
// a peer connection that runs the offer/answer state machine for real (unified plan SDP with one
// m-line per transceiver, loopback host candidates, ICE "connects" once both descriptions and a
// remote candidate are known) and carries no media. Observer callbacks run on the factory's
// signaling thread; state changes are visible at once, as the real blocking getters show them.
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PeerConnection {

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public static class IceServer {
        public final String uri;
        public final List<String> urls;
        public final String username;
        public final String password;

        IceServer(List<String> urls, String username, String password) {
            this.uri = urls.isEmpty() ? "" : urls.get(0);
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            return new Builder(Collections.singletonList(uri));
        }

        public static Builder builder(List<String> urls) {
            return new Builder(urls);
        }

        @Override
        public String toString() {
            return urls + " [" + username + ":" + password + "]";
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onStandardizedIceConnectionChange(IceConnectionState newState) {
        }

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        default void onIceCandidateError(Object event) {
        }

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }

        default void onTrack(RtpTransceiver transceiver) {
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final PeerConnectionFactory factory;
    private final Observer observer;
    private final List<RtpTransceiver> transceivers = new CopyOnWriteArrayList<>();
    private final List<IceCandidate> remoteCandidates = new CopyOnWriteArrayList<>();
    private final String fingerprint;
    private String ufrag;
    private String pwd;
    private int nextMid;
    private boolean gathered;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private final long createdUs = System.currentTimeMillis() * 1000;

    PeerConnection(PeerConnectionFactory factory, RTCConfiguration configuration, Observer observer) {
        this.factory = factory;
        this.observer = observer;
        // The fingerprint is 32 random bytes, not the SHA-256 of a DTLS certificate as in WebRTC;
        // no certificate exists here.
        this.fingerprint = randomFingerprint();
        newCredentials();
    }

    // ----- tracks and transceivers

    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        // The streamIds are ignored and the SDP always names the stream "stream", where WebRTC
        // writes the given ids into the msid lines; every call makes a new transceiver, while
        // WebRTC may reuse an unused one of the same kind, and no onRenegotiationNeeded follows,
        // unlike WebRTC.
        RtpTransceiver transceiver = new RtpTransceiver(mediaTypeOf(track.kind()), track, RtpTransceiver.RtpTransceiverDirection.SEND_RECV);
        transceivers.add(transceiver);
        return transceiver.getSender();
    }

    public RtpSender addTrack(MediaStreamTrack track) {
        return addTrack(track, Collections.emptyList());
    }

    public RtpTransceiver addTransceiver(MediaStreamTrack track, RtpTransceiver.RtpTransceiverInit init) {
        RtpTransceiver transceiver = new RtpTransceiver(mediaTypeOf(track.kind()), track, init.getDirection());
        transceivers.add(transceiver);
        return transceiver;
    }

    public RtpTransceiver addTransceiver(MediaStreamTrack.MediaType mediaType, RtpTransceiver.RtpTransceiverInit init) {
        RtpTransceiver transceiver = new RtpTransceiver(mediaType, null, init.getDirection());
        transceivers.add(transceiver);
        return transceiver;
    }

    /**
     * Only clears the sender's track: the transceiver keeps its direction and no
     * onRenegotiationNeeded fires, whereas WebRTC turns sendrecv into recvonly and asks for
     * renegotiation.
     */
    public boolean removeTrack(RtpSender sender) {
        sender.setTrack(null, false);
        return true;
    }

    public List<RtpSender> getSenders() {
        List<RtpSender> senders = new ArrayList<>();
        for (RtpTransceiver transceiver : transceivers) senders.add(transceiver.getSender());
        return senders;
    }

    public List<RtpReceiver> getReceivers() {
        List<RtpReceiver> receivers = new ArrayList<>();
        for (RtpTransceiver transceiver : transceivers) receivers.add(transceiver.getReceiver());
        return receivers;
    }

    public List<RtpTransceiver> getTransceivers() {
        return new ArrayList<>(transceivers);
    }

    // ----- offer / answer

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (signalingState == SignalingState.CLOSED) {
            factory.post(() -> sdpObserver.onCreateFailure("The peer connection is closed"));
            return;
        }
        // Only a mandatory IceRestart is read: OfferToReceiveAudio and OfferToReceiveVideo, which
        // make WebRTC add receiving transceivers, have no effect here.
        if (constraints != null && constraints.isTrue("IceRestart")) {
            newCredentials();
        }
        // WebRTC would offer no m-line at all here; this stub adds an audio transceiver instead.
        if (transceivers.isEmpty()) {
            addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO, new RtpTransceiver.RtpTransceiverInit());
        }
        StringBuilder sdp = sessionHeader();
        for (RtpTransceiver transceiver : transceivers) {
            if (transceiver.mid == null) transceiver.mid = String.valueOf(nextMid++);
        }
        appendBundle(sdp, transceivers);
        for (RtpTransceiver transceiver : transceivers) {
            appendMedia(sdp, transceiver, mediaName(transceiver.getMediaType()), codecs(transceiver.getMediaType()), "actpass", transceiver.getDirection());
        }
        SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, sdp.toString());
        factory.post(() -> sdpObserver.onCreateSuccess(offer));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (signalingState != SignalingState.HAVE_REMOTE_OFFER || remoteDescription == null) {
            String state = String.valueOf(signalingState);
            factory.post(() -> sdpObserver.onCreateFailure("CreateAnswer called in wrong state: " + state));
            return;
        }
        StringBuilder sdp = sessionHeader();
        List<Map<String, Object>> sections = parseSections(remoteDescription.description);
        List<RtpTransceiver> answered = new ArrayList<>();
        for (Map<String, Object> section : sections) answered.add(transceiverFor(section));
        appendBundle(sdp, answered);
        for (int i = 0; i < sections.size(); i++) {
            Map<String, Object> section = sections.get(i);
            RtpTransceiver transceiver = answered.get(i);
            @SuppressWarnings("unchecked")
            List<String> remoteCodecs = (List<String>) section.get("rtpmap");
            RtpTransceiver.RtpTransceiverDirection direction = answerDirection((String) section.get("direction"), transceiver.getDirection());
            // Only the first codec of each remote m-line is answered (of "111 opus/48000/2", "0
            // PCMU/8000" only opus), while WebRTC answers every codec both sides support; a
            // section without rtpmap lines gets this stub's own list.
            appendMedia(sdp, transceiver, (String) section.get("media"), remoteCodecs.isEmpty() ? codecs(transceiver.getMediaType()) : remoteCodecs.subList(0, 1), "active", direction);
        }
        SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER, sdp.toString());
        factory.post(() -> sdpObserver.onCreateSuccess(answer));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SignalingState next = nextState(sdp.type, true);
        if (next == null) {
            String state = String.valueOf(signalingState);
            factory.post(() -> sdpObserver.onSetFailure("Failed to set local " + sdp.type.canonicalForm() + " sdp: Called in wrong state: " + state));
            return;
        }
        localDescription = sdp;
        setSignalingState(next);
        if (sdp.type == SessionDescription.Type.ANSWER) applyCurrentDirections(sdp, true);
        factory.post(sdpObserver::onSetSuccess);
        gatherCandidates(sdp);
        checkConnectivity();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SignalingState next = nextState(sdp.type, false);
        if (next == null) {
            String state = String.valueOf(signalingState);
            factory.post(() -> sdpObserver.onSetFailure("Failed to set remote " + sdp.type.canonicalForm() + " sdp: Called in wrong state: " + state));
            return;
        }
        remoteDescription = sdp;
        List<Map<String, Object>> sections = parseSections(sdp.description);
        int index = 0;
        for (Map<String, Object> section : sections) {
            @SuppressWarnings("unchecked")
            List<String> candidates = (List<String>) section.get("candidates");
            for (String candidate : candidates) remoteCandidates.add(new IceCandidate((String) section.get("mid"), index, candidate));
            // onTrack fires for every m-line of every remote offer, repeated and inactive ones
            // included, never for a remote answer, and onAddTrack is never called; WebRTC fires
            // onTrack, with onAddTrack, only when a transceiver starts to receive.
            if (sdp.type == SessionDescription.Type.OFFER) {
                RtpTransceiver transceiver = transceiverFor(section);
                factory.post(() -> observer.onTrack(transceiver));
            }
            index++;
        }
        setSignalingState(next);
        if (sdp.type == SessionDescription.Type.ANSWER) applyCurrentDirections(sdp, false);
        factory.post(sdpObserver::onSetSuccess);
        checkConnectivity();
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (remoteDescription == null) return false;
        remoteCandidates.add(candidate);
        checkConnectivity();
        return true;
    }

    /**
     * Removes nothing and reports success; WebRTC drops the given candidates.
     */
    public boolean removeIceCandidates(IceCandidate[] candidates) {
        return true;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public IceConnectionState iceConnectionState() {
        return iceConnectionState;
    }

    /**
     * Only asks for renegotiation: the next offer keeps its ufrag and pwd unless IceRestart is
     * passed, whereas after WebRTC's restartIce that offer carries new credentials.
     */
    public void restartIce() {
        factory.post(observer::onRenegotiationNeeded);
    }

    // ----- stats

    public void getStats(RTCStatsCollectorCallback callback) {
        long now = System.currentTimeMillis() * 1000;
        Map<String, RTCStats> stats = new LinkedHashMap<>();
        IceCandidate remote = remoteCandidates.isEmpty() ? null : remoteCandidates.get(0);
        String remoteAddress = remote == null ? "" : candidateField(remote.sdp, 4);
        stats.put("L1", stats(now, "local-candidate", "L1", "address", "127.0.0.1", "port", 9, "protocol", "udp", "candidateType", "host"));
        stats.put("R1", stats(now, "remote-candidate", "R1", "address", remoteAddress, "port", 9, "protocol", "udp", "candidateType", "host"));
        stats.put("CP1", stats(now, "candidate-pair", "CP1", "localCandidateId", "L1", "remoteCandidateId", "R1",
                "state", iceConnectionState == IceConnectionState.CONNECTED ? "succeeded" : "in-progress",
                "totalRoundTripTime", 0.0, "responsesReceived", 0.0, "currentRoundTripTime", 0.0));
        stats.put("T1", stats(now, "transport", "T1", "selectedCandidatePairId", "CP1", "bytesSent", 0L, "bytesReceived", 0L, "dtlsState", "connected"));
        for (RtpTransceiver transceiver : transceivers) {
            String kind = mediaName(transceiver.getMediaType());
            String codecId = "C" + transceiver.mid;
            // The mime type comes from this stub's first codec, not the negotiated one: "111
            // opus/48000/2" gives audio/opus and video gives video/VP8, with payload type and
            // clock rate 0.
            stats.put(codecId, stats(now, "codec", codecId, "mimeType", kind + "/" + codecs(transceiver.getMediaType()).get(0).split(" ")[1].split("/")[0], "payloadType", 0L, "clockRate", 0L));
            stats.put("OT" + transceiver.mid, stats(now, "outbound-rtp", "OT" + transceiver.mid, "kind", kind, "mediaType", kind, "ssrc", transceiver.getSender().ssrc,
                    "codecId", codecId, "transportId", "T1", "packetsSent", 0L, "bytesSent", 0L));
            stats.put("IT" + transceiver.mid, stats(now, "inbound-rtp", "IT" + transceiver.mid, "kind", kind, "mediaType", kind, "ssrc", 0L,
                    "codecId", codecId, "transportId", "T1", "packetsReceived", 0L, "packetsLost", 0L, "bytesReceived", 0L, "jitter", 0.0));
        }
        RTCStatsReport report = new RTCStatsReport(now, stats);
        factory.post(() -> callback.onStatsDelivered(report));
    }

    // ----- closing

    public void close() {
        if (signalingState == SignalingState.CLOSED) return;
        setSignalingState(SignalingState.CLOSED);
        setIceConnectionState(IceConnectionState.CLOSED);
    }

    public void dispose() {
        close();
        transceivers.clear();
    }

    // ----- internals

    private static RTCStats stats(long now, String type, String id, Object... members) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        for (int i = 0; i + 1 < members.length; i += 2) map.put((String) members[i], members[i + 1]);
        return new RTCStats(now, type, id, map);
    }

    private static String candidateField(String candidate, int index) {
        String[] fields = candidate.trim().replaceFirst("^a=", "").replaceFirst("^candidate:", "").split(" ");
        return fields.length > index ? fields[index] : "";
    }

    private SignalingState nextState(SessionDescription.Type type, boolean local) {
        switch (type) {
            case OFFER:
                if (signalingState == SignalingState.STABLE
                        || signalingState == (local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER)) {
                    return local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
                }
                return null;
            case ANSWER:
            // A provisional answer goes straight to STABLE, where WebRTC moves to
            // HAVE_LOCAL_PRANSWER or HAVE_REMOTE_PRANSWER and takes the final answer from there;
            // this stub never reaches those two states.
            case PRANSWER:
                if (signalingState == (local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER)) {
                    return SignalingState.STABLE;
                }
                return null;
            default:
                return signalingState == SignalingState.CLOSED ? null : SignalingState.STABLE;
        }
    }

    private void setSignalingState(SignalingState state) {
        if (signalingState == state) return;
        signalingState = state;
        factory.post(() -> observer.onSignalingChange(state));
    }

    private void setIceConnectionState(IceConnectionState state) {
        if (iceConnectionState == state) return;
        iceConnectionState = state;
        PeerConnectionState connectionState;
        switch (state) {
            case CHECKING: connectionState = PeerConnectionState.CONNECTING; break;
            case CONNECTED:
            case COMPLETED: connectionState = PeerConnectionState.CONNECTED; break;
            case FAILED: connectionState = PeerConnectionState.FAILED; break;
            case DISCONNECTED: connectionState = PeerConnectionState.DISCONNECTED; break;
            case CLOSED: connectionState = PeerConnectionState.CLOSED; break;
            default: connectionState = PeerConnectionState.NEW;
        }
        factory.post(() -> {
            // the standardized state (ICE only) comes first, the legacy one (ICE and DTLS) after
            observer.onStandardizedIceConnectionChange(state);
            observer.onIceConnectionChange(state);
            observer.onConnectionChange(connectionState);
        });
    }

    /** ICE "succeeds" once the offer/answer is complete and a remote candidate is known. */
    private void checkConnectivity() {
        if (signalingState != SignalingState.STABLE || localDescription == null || remoteDescription == null) return;
        if (remoteCandidates.isEmpty() || iceConnectionState == IceConnectionState.CONNECTED) return;
        setIceConnectionState(IceConnectionState.CHECKING);
        setIceConnectionState(IceConnectionState.CONNECTED);
        factory.post(() -> observer.onIceConnectionReceivingChange(true));
    }

    private void gatherCandidates(SessionDescription sdp) {
        // Candidates are gathered only for the first local description, so after an ICE restart
        // the new ufrag gets none and, with ICE still CONNECTED, no new checks run; WebRTC gathers
        // afresh.
        if (gathered) return;
        gathered = true;
        List<Map<String, Object>> sections = parseSections(sdp.description);
        factory.post(() -> observer.onIceGatheringChange(IceGatheringState.GATHERING));
        for (int i = 0; i < sections.size(); i++) {
            String candidate = "candidate:1 1 udp 2122260223 127.0.0.1 " + (50000 + i) + " typ host generation 0 ufrag " + ufrag;
            IceCandidate iceCandidate = new IceCandidate((String) sections.get(i).get("mid"), i, candidate);
            factory.post(() -> observer.onIceCandidate(iceCandidate));
        }
        factory.post(() -> observer.onIceGatheringChange(IceGatheringState.COMPLETE));
    }

    private void applyCurrentDirections(SessionDescription answer, boolean local) {
        for (Map<String, Object> section : parseSections(answer.description)) {
            for (RtpTransceiver transceiver : transceivers) {
                if (section.get("mid").equals(transceiver.mid)) {
                    RtpTransceiver.RtpTransceiverDirection direction = directionOf((String) section.get("direction"));
                    transceiver.setCurrentDirection(local ? direction : reverse(direction));
                }
            }
        }
    }

    private RtpTransceiver transceiverFor(Map<String, Object> section) {
        String mid = (String) section.get("mid");
        for (RtpTransceiver transceiver : transceivers) {
            if (mid.equals(transceiver.mid)) return transceiver;
        }
        MediaStreamTrack.MediaType type = mediaTypeOf((String) section.get("media"));
        for (RtpTransceiver transceiver : transceivers) {
            if (transceiver.mid == null && transceiver.getMediaType() == type) {
                transceiver.mid = mid;
                return transceiver;
            }
        }
        RtpTransceiver transceiver = new RtpTransceiver(type, null, RtpTransceiver.RtpTransceiverDirection.RECV_ONLY);
        transceiver.mid = mid;
        transceivers.add(transceiver);
        return transceiver;
    }

    private StringBuilder sessionHeader() {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- ").append(createdUs).append(" 2 IN IP4 127.0.0.1\r\n");
        sdp.append("s=-\r\n");
        sdp.append("t=0 0\r\n");
        return sdp;
    }

    private static void appendBundle(StringBuilder sdp, List<RtpTransceiver> list) {
        sdp.append("a=group:BUNDLE");
        for (RtpTransceiver transceiver : list) sdp.append(' ').append(transceiver.mid);
        sdp.append("\r\n");
        sdp.append("a=msid-semantic: WMS stream\r\n");
    }

    private void appendMedia(StringBuilder sdp, RtpTransceiver transceiver, String media, List<String> rtpmaps,
                             String setup, RtpTransceiver.RtpTransceiverDirection direction) {
        sdp.append("m=").append(media).append(" 9 UDP/TLS/RTP/SAVPF");
        for (String rtpmap : rtpmaps) sdp.append(' ').append(rtpmap.split(" ")[0]);
        sdp.append("\r\n");
        sdp.append("c=IN IP4 0.0.0.0\r\n");
        sdp.append("a=rtcp:9 IN IP4 0.0.0.0\r\n");
        sdp.append("a=ice-ufrag:").append(ufrag).append("\r\n");
        sdp.append("a=ice-pwd:").append(pwd).append("\r\n");
        sdp.append("a=fingerprint:sha-256 ").append(fingerprint).append("\r\n");
        sdp.append("a=setup:").append(setup).append("\r\n");
        sdp.append("a=mid:").append(transceiver.mid).append("\r\n");
        sdp.append("a=").append(sdpDirection(direction)).append("\r\n");
        sdp.append("a=rtcp-mux\r\n");
        for (String rtpmap : rtpmaps) sdp.append("a=rtpmap:").append(rtpmap).append("\r\n");
        MediaStreamTrack track = transceiver.getSender().track();
        if (track != null && direction != RtpTransceiver.RtpTransceiverDirection.RECV_ONLY && direction != RtpTransceiver.RtpTransceiverDirection.INACTIVE) {
            long ssrc = transceiver.getSender().ssrc;
            sdp.append("a=ssrc:").append(ssrc).append(" cname:stand-in\r\n");
            sdp.append("a=ssrc:").append(ssrc).append(" msid:stream ").append(track.id()).append("\r\n");
        }
    }

    private static List<String> codecs(MediaStreamTrack.MediaType type) {
        if (type == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO) return Collections.singletonList("96 VP8/90000");
        List<String> list = new ArrayList<>();
        list.add("111 opus/48000/2");
        list.add("0 PCMU/8000");
        list.add("8 PCMA/8000");
        return list;
    }

    /** Sections of an SDP, one map per m-line: media, mid, direction, rtpmap lines, candidates. */
    static List<Map<String, Object>> parseSections(String sdp) {
        List<Map<String, Object>> sections = new ArrayList<>();
        Map<String, Object> section = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                section = new HashMap<>();
                section.put("media", line.substring(2).split(" ")[0]);
                section.put("mid", String.valueOf(sections.size()));
                section.put("direction", "sendrecv");
                section.put("rtpmap", new ArrayList<String>());
                section.put("candidates", new ArrayList<String>());
                sections.add(section);
            } else if (section != null) {
                if (line.startsWith("a=mid:")) section.put("mid", line.substring(6));
                else if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive")) section.put("direction", line.substring(2));
                else if (line.startsWith("a=rtpmap:")) listOf(section, "rtpmap").add(line.substring(9));
                else if (line.startsWith("a=candidate:")) listOf(section, "candidates").add(line.substring(2));
            }
        }
        return sections;
    }

    @SuppressWarnings("unchecked")
    private static List<String> listOf(Map<String, Object> section, String key) {
        return (List<String>) section.get(key);
    }

    private static RtpTransceiver.RtpTransceiverDirection answerDirection(String remote, RtpTransceiver.RtpTransceiverDirection local) {
        RtpTransceiver.RtpTransceiverDirection offered = reverse(directionOf(remote));
        boolean send = sends(offered) && sends(local);
        boolean receive = receives(offered) && receives(local);
        if (send && receive) return RtpTransceiver.RtpTransceiverDirection.SEND_RECV;
        if (send) return RtpTransceiver.RtpTransceiverDirection.SEND_ONLY;
        if (receive) return RtpTransceiver.RtpTransceiverDirection.RECV_ONLY;
        return RtpTransceiver.RtpTransceiverDirection.INACTIVE;
    }

    private static boolean sends(RtpTransceiver.RtpTransceiverDirection direction) {
        return direction == RtpTransceiver.RtpTransceiverDirection.SEND_RECV || direction == RtpTransceiver.RtpTransceiverDirection.SEND_ONLY;
    }

    private static boolean receives(RtpTransceiver.RtpTransceiverDirection direction) {
        return direction == RtpTransceiver.RtpTransceiverDirection.SEND_RECV || direction == RtpTransceiver.RtpTransceiverDirection.RECV_ONLY;
    }

    private static RtpTransceiver.RtpTransceiverDirection reverse(RtpTransceiver.RtpTransceiverDirection direction) {
        if (direction == RtpTransceiver.RtpTransceiverDirection.SEND_ONLY) return RtpTransceiver.RtpTransceiverDirection.RECV_ONLY;
        if (direction == RtpTransceiver.RtpTransceiverDirection.RECV_ONLY) return RtpTransceiver.RtpTransceiverDirection.SEND_ONLY;
        return direction;
    }

    private static RtpTransceiver.RtpTransceiverDirection directionOf(String sdpDirection) {
        switch (sdpDirection) {
            case "sendonly": return RtpTransceiver.RtpTransceiverDirection.SEND_ONLY;
            case "recvonly": return RtpTransceiver.RtpTransceiverDirection.RECV_ONLY;
            case "inactive": return RtpTransceiver.RtpTransceiverDirection.INACTIVE;
            default: return RtpTransceiver.RtpTransceiverDirection.SEND_RECV;
        }
    }

    private static String sdpDirection(RtpTransceiver.RtpTransceiverDirection direction) {
        switch (direction) {
            case SEND_ONLY: return "sendonly";
            case RECV_ONLY: return "recvonly";
            case INACTIVE:
            case STOPPED: return "inactive";
            default: return "sendrecv";
        }
    }

    private static String mediaName(MediaStreamTrack.MediaType type) {
        return type == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO ? "video" : "audio";
    }

    private static MediaStreamTrack.MediaType mediaTypeOf(String kind) {
        return "video".equals(kind) ? MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO : MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO;
    }

    private void newCredentials() {
        ufrag = randomString(4);
        pwd = randomString(24);
    }

    private static String randomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) builder.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return builder.toString();
    }

    private static String randomFingerprint() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            if (i > 0) builder.append(':');
            builder.append(String.format(Locale.US, "%02X", RANDOM.nextInt(256)));
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return "PeerConnection[" + UUID.nameUUIDFromBytes(fingerprint.getBytes()) + ", " + signalingState + ", " + iceConnectionState + "]";
    }
}
