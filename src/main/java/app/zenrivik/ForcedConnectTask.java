/*
 * Runnable that logs a debug line and then calls connectInWorkHours(true, false) on its payload.
 * The payload must be a RainbowConnectionService, or the cast throws ClassCastException.
 */
package app.zenrivik;

import app.config.AppLog;

import com.torvitec.rainbow.smartcallcontrol.services.RainbowConnectionService;


public final class ForcedConnectTask implements Runnable {

    /**
     * Type 0 forces connectInWorkHours on a RainbowConnectionService payload.
     */
    public final int type;
    public final Object payload;

    public ForcedConnectTask(Object object, int n2) {
        this.type = n2;
        this.payload = object;
    }

    @Override
    public final void run() {
        AppLog.logDebug("RainbowConnectionService", "onImReceived call connectInWorkHours forced");
        ((RainbowConnectionService)this.payload).connectInWorkHours(true, false);
    }
}
