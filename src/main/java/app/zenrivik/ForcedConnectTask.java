package app.zenrivik;

import app.config.AppLog;

import com.torvitec.rainbow.smartcallcontrol.services.RainbowConnectionService;

import org.webrtc.EglThread;

public final class ForcedConnectTask implements Runnable {

    /**
     * Type 0 forces connectInWorkHoursMode with mode 2 on a RainbowConnectionService payload. Any
     * other value treats the payload as an EglThread.
     */
    public final int type;
    public final Object payload;

    public ForcedConnectTask(Object object, int n2) {
        this.type = n2;
        this.payload = object;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                AppLog.logDebug("RainbowConnectionService", "onImReceived call connectInWorkHours forced");
                RainbowConnectionService.connectInWorkHoursMode((RainbowConnectionService)this.payload, 2);
                break;
            }
            default: {
                EglThread.d((EglThread)this.payload);
            }
        }
    }
}
