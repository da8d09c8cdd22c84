/*
 * A timer task that copies the user's PBX services flag into the routing manager's firstRun field
 * and notifies each listener only when that value changes.
 */
package app.routing

import logging.Logger
import infrastructure.Infrastructure
import java.util.TimerTask

/**
 * Task to check if PBX Services are available.
 */
internal class ServiceAvailabilityTask(private val routingMgr: RoutingManager) : TimerTask() {

    override fun run() {
        val previousAvailability = routingMgr.firstRun
        // Without PBX info the previous value is kept, so no change is reported.
        if (Infrastructure.InstanceHolder.getInstance().userMgr.user.getPbxInfo() != null) {
            routingMgr.firstRun = Infrastructure.InstanceHolder.getInstance().userMgr.user.pbxServicesEnabled
        }
        if (previousAvailability != routingMgr.firstRun) {
            routingMgr.listeners.forEach { it.onPbxServicesChanged() }
            Logger.debug("RoutingMgr", "PBX Services are now available : " + routingMgr.firstRun)
        }
    }
}
