/*
 * Watchdog that checks whether the XMPP connection is really connected and whether the activation
 * state text is "READY". When the two disagree, it forces the service's state change to match the
 * connection. On every run it posts a new instance of itself to the main looper one minute later,
 * even when getRainbowInitialized() is false and only an error is logged.
 */
package app.zenrivik;

import android.os.Handler;
import android.os.Looper;

import app.config.ActivationStatusText;
import app.config.AppLog;

import com.torvitec.rainbow.smartcallcontrol.MyApplication;
import com.torvitec.rainbow.smartcallcontrol.services.RainbowConnectionService;

import infrastructure.ConnectionState;
import infrastructure.Infrastructure;

import org.jivesoftware.smack.AbstractXMPPConnection;

public final class SyncStateCheckTask implements Runnable {

  public final RainbowConnectionService service;

  public SyncStateCheckTask(RainbowConnectionService r) {
    this.service = r;
  }

  @Override
  public final void run() {
    if (MyApplication.Companion.getRainbowInitialized()) {
      AbstractXMPPConnection connection = Infrastructure.InstanceHolder.getInstance().getConnectionMgr().getConnection();
      // A null connection counts as disconnected. The state is in sync when the connection is up
      // and the state is "READY", or when it is down and the state is anything else.
      boolean connFlag = connection != null && connection.isConnected();
      if (connFlag != ActivationStatusText.activationState.equals("READY")) {
        AppLog.logDebug(
            "RainbowConnectionService",
            "startCheckSyncState not synchronized, forcing onStateChanged");
        if (connFlag) {
          service.onConnectionStateChanged(ConnectionState.READY);
        } else {
          service.onConnectionStateChanged(ConnectionState.DISCONNECTED);
        }
      }
    } else {
      AppLog.logError(
          "RainbowConnectionService", "startCheckSyncState Rainbow not initialized");
    }
    // re-check every minute
    new Handler(Looper.getMainLooper()).postDelayed(
        new SyncStateCheckTask(service),
        60_000L);

  }
}
