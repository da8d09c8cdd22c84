package app.routing

import java.util.TimerTask

/**
 * Task disabling automatic VoIP back at the end of waiting time.
 *
 * @param routingManager Associated Routing Manager
 * @constructor Creates an empty Pending reset task related to routing Manager.
 */
internal class PendingResetTask(private val routingManager: RoutingManager) : TimerTask() {

    override fun run() {
        // Auto VoIP is switched off before listeners are told, so they read the reset state.
        routingManager.autoVoipEnabled = false
        routingManager.listeners.forEach { it.onRoutingReset() }
    }
}
