package app.routing

import logging.Logger
import app.network.api.RetrofitBuilder

/**
 * Utility class to retrieve the forward status from the server
 */
internal class ForwardStatusRetrieval(private val routingMgr: RoutingManager) {

    suspend fun run() {
        // Non-BribeVik users get only the profile forward call, whose result is discarded here.
        if(!routingMgr.sdk.user.isBribeVikUser) {
            RetrofitBuilder.profileService.getForward()
            return
        }

        val result = RetrofitBuilder.groupService.getForwards()
        if(result.isSuccess) {
            // Each BribeVik forward entry is handed to the routing manager in server order.
            result.getOrNull()?.forEach {
                routingMgr.handleForwardActivation(it)
            }
        }
        // Only a generic message is logged; the error details are dropped.
        result.error?.let {
            Logger.error("RoutingMgr", "Impossible to get BribeVik Forward Status")
        }

    }
}
