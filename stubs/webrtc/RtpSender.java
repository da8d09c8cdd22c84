// Stand-in for org.webrtc (the WebRTC engine is native Android code that does not load on a JVM):
// the sending side of a transceiver; nothing is sent.
package org.webrtc;

import java.util.ArrayList;
import java.util.UUID;

public class RtpSender {
    private final String id = UUID.randomUUID().toString();
    private MediaStreamTrack track;
    private RtpParameters parameters;
    final long ssrc = (long) (Math.random() * 0xffffffffL);

    RtpSender(MediaStreamTrack track) {
        this.track = track;
        ArrayList<RtpParameters.Encoding> encodings = new ArrayList<>();
        RtpParameters.Encoding encoding = new RtpParameters.Encoding(null, true, null);
        encoding.ssrc = ssrc;
        encodings.add(encoding);
        parameters = new RtpParameters(UUID.randomUUID().toString(), RtpParameters.DegradationPreference.BALANCED, encodings);
    }

    public String id() {
        return id;
    }

    public MediaStreamTrack track() {
        return track;
    }

    /**
     * Here takeOwnership is ignored and true is always returned, while the real call returns false
     * when the native side rejects the track.
     */
    public boolean setTrack(MediaStreamTrack track, boolean takeOwnership) {
        this.track = track;
        return true;
    }

    /** A copy, as the real library returns; changes apply through setParameters. */
    public RtpParameters getParameters() {
        return parameters.copy();
    }

    /**
     * This always returns true and never checks the transaction id, while the real call can fail
     * and return false.
     */
    public boolean setParameters(RtpParameters parameters) {
        this.parameters = parameters.copy();
        return true;
    }

    public void dispose() {
    }
}
