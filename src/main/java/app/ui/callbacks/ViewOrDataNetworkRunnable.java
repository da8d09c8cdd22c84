package app.ui.callbacks;

import android.content.Intent;

import com.torvitec.rainbow.smartcallcontrol.MainActivity;

import app.lifecycle.Refreshable;
import app.lifecycle.Switchable;
import logging.Logger;
import app.network.DataNetworkMonitor;
import app.ui.MainScreenViews;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Shared runnable: kind 0 hides the main help row, any other kind recomputes the data availability
 * of a DataNetworkMonitor.
 */
public final class ViewOrDataNetworkRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ViewOrDataNetworkRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                MainScreenViews mainActivityBinding = mainActivity.mainActivityBinding;
                if (mainActivityBinding != null) {
                    mainActivityBinding.helpRow.setVisibility(8);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mainActivityBinding");
                    throw null;
                }
            default:
                DataNetworkMonitor monitor = (DataNetworkMonitor) this.target;
                CopyOnWriteArraySet listeners = monitor.listeners;
                Logger.debug("DataNetworkMonitor", "computeDataNetworkAvailability");
                boolean wasConnected = monitor.dataConnected;
                // Wifi is checked before cellular, so with both up the type is logged as wifi.
                if (monitor.wifiConnected) {
                    // Listeners are notified only when the state flips; repeated updates with no
                    // change notify no one.
                    if (!wasConnected) {
                        Logger.info("DataNetworkMonitor", "New data connection state : DATA_CONNECTED");
                        monitor.dataConnected = true;
                        Iterator it = listeners.iterator();
                        while (it.hasNext()) {
                            ((Switchable) it.next()).setEnabled(true);
                        }
                    }
                    Logger.info("DataNetworkMonitor", "data connection type changed to wifi");
                } else if (monitor.cellularConnected) {
                    if (!wasConnected) {
                        Logger.info("DataNetworkMonitor", "New data connection state : DATA_CONNECTED");
                        monitor.dataConnected = true;
                        Iterator it2 = listeners.iterator();
                        while (it2.hasNext()) {
                            ((Switchable) it2.next()).setEnabled(true);
                        }
                    }
                    Logger.info("DataNetworkMonitor", "data connection type changed to cellular");
                } else {
                    // Disconnected listeners are notified only if the previous state was
                    // connected.
                    if (wasConnected) {
                        Logger.info("DataNetworkMonitor", "New data connection state : DATA_DISCONNECTED");
                        monitor.dataConnected = false;
                        Iterator it3 = listeners.iterator();
                        while (it3.hasNext()) {
                            ((Switchable) it3.next()).setEnabled(false);
                        }
                    }
                    Logger.info("DataNetworkMonitor", "data connection type changed, no more wifi or cellular");
                }
                // When the state stayed connected across a type change and no roaming change was
                // flagged, seamless listeners refresh instead of reconnecting.
                if (wasConnected && monitor.dataConnected && !monitor.roamingChanged) {
                    Logger.info("DataNetworkMonitor", "SeamlessRoaming");
                    Iterator it4 = monitor.seamlessListeners.iterator();
                    while (it4.hasNext()) {
                        ((Refreshable) it4.next()).refresh();
                    }
                }
                // A synthetic restrict-background intent is fed to the receiver so it re-evaluates
                // right away.
                monitor.receiver.onReceive(monitor.context, new Intent("android.net.conn.RESTRICT_BACKGROUND_CHANGED"));
                // The roaming flag is consumed here, so it affects only one recomputation.
                monitor.roamingChanged = false;
                return;
        }
    }
}
