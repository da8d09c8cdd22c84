// Stand-in for org.webrtc (the WebRTC engine is native Android code that does not load on a JVM):
// the offer/answer callbacks, as in the real library.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
