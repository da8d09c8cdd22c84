/*
 * Hands a new incoming call to CallConnectionService together with a CreateConnectionCallback that
 * holds a shared latch. It then blocks the running thread until the latch reaches zero or 5
 * seconds pass. A timeout or an interrupt is only logged, and nothing that was registered is
 * undone in either case.
 */
package app.telephony;

import android.content.Context;

import com.torvitec.infra.manager.webrtc.CallConnectionService;
import com.torvitec.infra.manager.webrtc.CallManager;
import com.torvitec.infra.manager.webrtc.CreateConnectionCallback;
import logging.Logger;
import app.rtc.stats.CallSession;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class IncomingCallWaiter implements Runnable {
    public final CallManager manager;
    public final CallSession call;

    public IncomingCallWaiter(CallManager manager, CallSession call) {
        this.manager = manager;
        this.call = call;
    }

    @Override
    public final void run() {
        // Count 1, so a single countDown on this latch releases the wait.
        CountDownLatch counter = new CountDownLatch(1);

        Context callManagerContext = manager.context;
        CallSession tmpCall = call;
        CallManager callManager = manager;

        try {
            CreateConnectionCallback tmpCallback = new CreateConnectionCallback(callManager, tmpCall, counter);

            CallConnectionService.addNewCall(callManagerContext, tmpCall, tmpCallback);
            // await returns false on timeout instead of throwing, so the result has to be checked
            // explicitly.
            boolean completed = counter.await(5L, TimeUnit.SECONDS);
            if (!completed) {
                Logger.error("TelephonyMgr", "Count down latch has reached the 5s timeout");
            }

        } catch (InterruptedException e) {
            Logger.exception("TelephonyMgr",
                "An error occurred while waiting for call connection service to create incoming call: ", e);
        }
    }
}
