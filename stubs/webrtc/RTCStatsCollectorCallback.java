// Stand-in for org.webrtc (the WebRTC engine is native Android code that does not load on a JVM):
// the stats callback, as in the real library.
package org.webrtc;

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);
}
