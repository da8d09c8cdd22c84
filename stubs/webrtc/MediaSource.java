// Stand-in for org.webrtc (the WebRTC engine is native Android code that does not load on a JVM):
// a media source; no media is captured.
package org.webrtc;

public class MediaSource {
    public enum State { INITIALIZING, LIVE, ENDED, MUTED }

    private State state = State.LIVE;

    public State state() {
        return state;
    }

    /**
     * Here state() then gives ENDED; WebRTC throws.
     */
    public void dispose() {
        state = State.ENDED;
    }
}
