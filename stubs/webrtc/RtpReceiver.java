// Stand-in for org.webrtc (the WebRTC engine is native Android code that does not load on a JVM):
// the receiving side of a transceiver; nothing is received.
package org.webrtc;

import java.util.UUID;

public class RtpReceiver {
    private final String id = UUID.randomUUID().toString();
    private final MediaStreamTrack track;

    RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public String id() {
        return id;
    }

    public MediaStreamTrack track() {
        return track;
    }

    /**
     * This does nothing here, while the real receiver frees its native object.
     */
    public void dispose() {
    }
}
