package app.zenrivik;

import app.config.AppLog;

import com.torvitec.rainbow.smartcallcontrol.services.RainbowConnectionService;

/**
 * Clears the window flag before the reconnect call, so connectInWorkHoursMode runs with the window
 * already marked closed.
 */
public final class ConnectionWindowResetTask implements Runnable {

    public final RainbowConnectionService service;

    public ConnectionWindowResetTask(RainbowConnectionService object) {
        this.service = object;
    }

    @Override
    public final void run() {
        service.active = false;
        AppLog.logDebug("RainbowConnectionService", "connectInWorkHours sliding window closed");
        RainbowConnectionService.connectInWorkHoursMode(service, 3);
    }
}
