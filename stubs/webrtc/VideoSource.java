// Stand-in for org.webrtc (the WebRTC engine is native Android code that does not load on a JVM):
// a video source; no video is captured.
package org.webrtc;

/**
 * Has no members in this stub, while WebRTC's VideoSource also offers adaptOutputFormat and a
 * capturer observer.
 */
public class VideoSource extends MediaSource {
}
