// Stand-in for org.webrtc (the WebRTC engine is native Android code that does not load on a JVM):
// an audio track that carries no audio.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    public AudioTrack(String id) {
        super(id, AUDIO_TRACK_KIND);
    }

    /**
     * Ignored here; WebRTC sets the playback volume.
     */
    public void setVolume(double volume) {
    }
}
