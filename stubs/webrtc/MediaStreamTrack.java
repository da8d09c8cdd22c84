// Stand-in for org.webrtc (the WebRTC engine is native Android code that does not load on a JVM):
// a media track that carries no media.
package org.webrtc;

public class MediaStreamTrack {
    public static final String AUDIO_TRACK_KIND = "audio";
    public static final String VIDEO_TRACK_KIND = "video";

    public enum MediaType { MEDIA_TYPE_AUDIO, MEDIA_TYPE_VIDEO }

    public enum State { LIVE, ENDED }

    private final String id;
    private final String kind;
    private boolean enabled = true;
    private State state = State.LIVE;

    MediaStreamTrack(String id, String kind) {
        this.id = id;
        this.kind = kind;
    }

    public String id() {
        return id;
    }

    public String kind() {
        return kind;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public State state() {
        return state;
    }

    /**
     * Afterwards every call still works and state() gives ENDED; WebRTC throws
     * IllegalStateException.
     */
    public void dispose() {
        state = State.ENDED;
    }
}
