package app.routing

import java.util.TimerTask

/**
 * Task responsible for retrying to connect WebRTC
 *
 * @param routingMgr Associated routingMgr
 * @constructor Creates an empty reloadTask
 */
internal class ReloadTask(private val routingMgr: RoutingManager) : TimerTask() {

    override fun run() {
        // Runs on the timer thread and just retries registering with the media pillars.
        routingMgr.registerWithMediaPillars()
    }
}
