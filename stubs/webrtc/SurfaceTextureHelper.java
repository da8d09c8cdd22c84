// Stand-in for org.webrtc (the WebRTC engine is native Android code that does not load on a JVM):
// the capture surface helper; it holds nothing.
package org.webrtc;

public class SurfaceTextureHelper {
    /**
     * Empty in this stub, while in WebRTC dispose frees the OpenGL texture and stops the helper's
     * handler thread.
     */
    public void dispose() {
    }
}
