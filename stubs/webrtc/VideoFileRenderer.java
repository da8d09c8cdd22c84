// Stand-in for org.webrtc (the WebRTC engine is native Android code that does not load on a JVM):
// a renderer to file; no frames ever arrive.
package org.webrtc;

public class VideoFileRenderer {
    /**
     * Empty in this stub, while in WebRTC release renders pending frames, closes the output file
     * and frees its resources.
     */
    public void release() {
    }
}
