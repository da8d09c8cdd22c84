package app.routing

import app.network.api.RetrofitBuilder

/**
 * Utility class to retrieve the manager number visualization (manage vs anonymous mode)
 */
internal class ClirStatusRetrieval(private val routingMgr: RoutingManager) {

    suspend fun run() {
        val result = RetrofitBuilder.groupService.getClirOptions()
        if (result.isSuccess) {
            result.getOrNull()?.let {
                // The anonymous CLIR flag is stored in overflowEnabled; a failed call leaves the
                // old value.
                routingMgr.overflowEnabled.value = it.anonymous
            }
        }
    }
}
