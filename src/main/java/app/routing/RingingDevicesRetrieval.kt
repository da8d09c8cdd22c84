package app.routing

import logging.Logger
import app.network.api.RetrofitBuilder

/**
 * Utility class to retrieve the ringing devices from Bribevik server
 */
internal class RingingDevicesRetrieval(private val routingMgr: RoutingManager) {

    suspend fun run() {
        val result = RetrofitBuilder.getGroupService().getRouting()

        if (result.isSuccess) {
            result.getOrNull()?.let {
                // Server destinations go into nomadicStatus; on failure the previous value is
                // kept.
                routingMgr.nomadicStatus.value =
                    it.destinations
            }

        }
        result.errorOrNull()?.let {
            Logger.error("RoutingMgr", "Impossible to get ringing devices")

        }
    }
}
