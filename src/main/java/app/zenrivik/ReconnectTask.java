/*
 * Reconnects the service's user, and drops any call that comes less than 10 seconds after the last
 * accepted one. An accepted call refreshes the managed configuration values and clears
 * alreadySignedIn when resetSignIn is true. It then calls connectRBUser only when the application
 * instance exists and initRainbow returns true.
 */
package app.zenrivik;

import app.config.AppLog;
import app.config.AppManagedConfigurationManager;

import com.torvitec.rainbow.smartcallcontrol.MyApplication;
import com.torvitec.rainbow.smartcallcontrol.services.RainbowConnectionService;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class ReconnectTask implements Runnable {

    public final RainbowConnectionService service;

    public final boolean resetSignIn;

    public ReconnectTask(RainbowConnectionService service, boolean resetSignIn) {
        this.service = service;
        this.resetSignIn = resetSignIn;
    }

    @Override
    public final void run() {
        RainbowConnectionService service = this.service;
        boolean resetSignIn = this.resetSignIn;
        // The service lock makes reading and updating lastWorkCheckTime atomic, so two tasks on
        // one service cannot both pass the 10-second gate.
        synchronized(service) {
            AppLog.logInfo("RainbowConnectionService", "reconnectRBUser");
            long currentTimeMillis = new Date().getTime();
            long delta = currentTimeMillis - service.lastWorkCheckTime;
            // ignore calls arriving less than 10 seconds after the previous one
            if (delta >= 10000) {
                // The time is stored before any connect attempt, so a failed attempt still starts
                // a new window. After a call at t=0, a call at t=9500 ms is only logged as
                // ignored.
                service.lastWorkCheckTime = currentTimeMillis;
                AppManagedConfigurationManager appManagedConfigurationManager = service.configurationManager;
                if (appManagedConfigurationManager != null)  {
                    appManagedConfigurationManager.updateValues();
                    if (resetSignIn) {
                        service.alreadySignedIn = false;
                    }
                    try {
                        MyApplication myApplication = MyApplication.instance;
                        if (myApplication != null && myApplication.initRainbow()) {
                            service.connectRBUser();
                        }
                    }
                    catch(Exception exception) {
                        AppLog.logError("RainbowConnectionService", "reconnectRBUser " + exception);
                    }
                } else {
                    // A null configurationManager is reported as an uninitialised lateinit
                    // property. The helper always throws, so throw null is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("configurationManager");
                    throw null;
                }
            } else {
                AppLog.logDebug("RainbowConnectionService", "reconnectRBUser ignored deltaTimeLastCall:" + delta + "ms");
            }
        }
    }
}
