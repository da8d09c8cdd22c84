package app.zenrivik;

import app.config.AppLog;

import com.torvitec.rainbow.smartcallcontrol.services.RainbowConnectionService;

/**
 * Clears the window flag before the reconnect call, so connectInWorkHours runs with the window
 * already marked closed.
 */
public final class ConnectionWindowResetTask implements Runnable {

    public final RainbowConnectionService service;

    public ConnectionWindowResetTask(RainbowConnectionService object) {
        this.service = object;
    }

    @Override
    public final void run() {
        service.slidingWindowActivated = false;
        AppLog.logDebug("RainbowConnectionService", "connectInWorkHours sliding window closed");
        service.connectInWorkHours(false, false);
    }
}
