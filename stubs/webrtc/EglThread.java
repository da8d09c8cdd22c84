// Stand-in for org.webrtc (the WebRTC engine is native Android code that does not load on a JVM):
// the EGL render thread; there is nothing to render.
package org.webrtc;

public class EglThread {
    public void release() {
    }
}
