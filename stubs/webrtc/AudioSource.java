// Stand-in for org.webrtc (the WebRTC engine is native Android code that does not load on a JVM):
// an audio source; no audio is captured.
package org.webrtc;

public class AudioSource extends MediaSource {
}
