// Stand-in for org.webrtc (the WebRTC engine is native Android code that does not load on a JVM):
// a video track that carries no video.
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {
    /**
     * Takes a plain id string, while WebRTC builds a VideoTrack from a native track handle and has
     * addSink and removeSink.
     */
    public VideoTrack(String id) {
        super(id, VIDEO_TRACK_KIND);
    }
}
