/*
 * Runs on a configuration change: starts routing services if not yet started, then restarts a
 * five-second timer that runs ServiceAvailabilityTask.
 */
package app.routing;

import contact.Contact;

import java.util.Timer;

import logging.Logger;

public final class ConfigChangeTask implements Runnable {
    public final RoutingManager routingMgr;
    public final Contact settings;

    public ConfigChangeTask(final RoutingManager routingManager, final Contact appConfig) {
        this.routingMgr = routingManager;
        this.settings = appConfig;
    }

    @Override
    public void run() {
        if (!routingMgr.started) {
            // started takes the PBX registration state, so while that is false
            // startRoutingServices runs again on every call.
            routingMgr.started = settings.isPbxRegistered();
            routingMgr.startRoutingServices();
        }

        Logger.e("RoutingMgr", "stopUserUpdatedTimer");
        // Cancelling the previous timer before scheduling a new one means repeated changes within
        // five seconds trigger only one availability check.
        if (routingMgr.userUpdatedTimer != null) {
            routingMgr.userUpdatedTimer.cancel();
        }

        Logger.e("RoutingMgr", "startUserUpdatedTimer");
        final Timer userUpdatedTimer = new Timer("UserUpdatedTimer");
        userUpdatedTimer.schedule(new ServiceAvailabilityTask(routingMgr), 5000);
        routingMgr.userUpdatedTimer = userUpdatedTimer;
    }
}
