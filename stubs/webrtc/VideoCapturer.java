// Stand-in for org.webrtc (the WebRTC engine is native Android code that does not load on a JVM):
// a camera capturer interface, as in the real library.
package org.webrtc;

/**
 * Declares only stopCapture and dispose, while the WebRTC interface also has initialize,
 * startCapture, changeCaptureFormat and isScreencast.
 */
public interface VideoCapturer {
    void stopCapture() throws InterruptedException;

    void dispose();
}
