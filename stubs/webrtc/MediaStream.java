// Stand-in for org.webrtc (the WebRTC engine is native Android code that does not load on a JVM):
// a media stream, as handed to PeerConnection.Observer.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Lacks WebRTC's addTrack, removeTrack and dispose.
 */
public class MediaStream {
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    public final List<VideoTrack> videoTracks = new ArrayList<>();
    private final String id;

    public MediaStream(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "[" + id + ":A=" + audioTracks.size() + ":V=" + videoTracks.size() + "]";
    }
}
