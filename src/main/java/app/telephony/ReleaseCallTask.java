/*
 * Releases the call through the manager and then sets its videoEnabled flag to true; since the
 * reset comes afterwards, releaseCall still sees the flag's earlier value.
 */
package app.telephony;

import com.torvitec.infra.manager.webrtc.CallManager;
import app.rtc.stats.CallSession;

public final class ReleaseCallTask implements Runnable {
    public final CallManager manager;
    public final CallSession call;

    public ReleaseCallTask(CallManager manager, CallSession call) {
        this.manager = manager;
        this.call = call;
    }

    @Override
    public final void run() {
        CallManager dis = this.manager;
        CallSession tmpCall = this.call;

        dis.releaseCall(tmpCall);
        tmpCall.videoEnabled = true;
    }
}
