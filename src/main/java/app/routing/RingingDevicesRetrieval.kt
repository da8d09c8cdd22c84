/*
 * Fetches the routing destinations from the server and publishes them as the routing manager's
 * nomadic status; on failure it only logs an error and leaves the previous value in place.
 */
package app.routing

import logging.Logger
import app.network.api.RetrofitBuilder

/**
 * Utility class to retrieve the ringing devices from Bribevik server
 */
internal class RingingDevicesRetrieval(private val routingMgr: RoutingManager) {

    suspend fun run() {
        val result = RetrofitBuilder.groupService.getRouting()

        if (result.isSuccess) {
            result.getOrNull()?.let {
                routingMgr.nomadicStatus.value =
                    it.destinations
            }

        }
        result.error?.let {
            Logger.error("RoutingMgr", "Impossible to get ringing devices")

        }
    }
}
