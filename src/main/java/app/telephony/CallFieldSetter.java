/*
 * Sets the display name of the call found by id in the CallManager to the given label.
 */
package app.telephony;

import app.rtc.stats.CallSession;
import com.torvitec.infra.manager.webrtc.CallManager;

public final class CallFieldSetter implements Runnable {
    public final CallManager manager;
    public final String callId;
    public final String label;

    public CallFieldSetter(CallManager callManager, String callId, String label) {
        this.manager = callManager;
        this.callId = callId;
        this.label = label;
    }

    @Override // java.lang.Runnable
    public void run() {
        CallSession callSession = this.manager.findCall(this.callId);
        // When no call is registered under this id the label is dropped and no error is raised.
        if (callSession == null) {
            return;
        }
        callSession.displayName = this.label;
    }
}
