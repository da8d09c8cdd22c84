// Stand-in for org.webrtc (the WebRTC engine is native Android code that does not load on a JVM):
// a data channel, as handed to PeerConnection.Observer; none is ever opened.
package org.webrtc;

public class DataChannel {
    private final String label;

    public DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
