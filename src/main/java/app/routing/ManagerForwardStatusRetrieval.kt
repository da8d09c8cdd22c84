package app.routing

import app.network.api.RetrofitBuilder
import kotlinx.coroutines.flow.update

/**
 * Retrieves the forward status of a manager and stores it in the routing manager's state map.
 */
internal class ManagerForwardStatusRetrieval(
        private val routingMgr: RoutingManager,
        private val managerId: String
) {

    suspend fun run() {
        // Only a successful response changes the map; on failure the manager's previous entry
        // stays.
        val result = RetrofitBuilder.profileService.getUserForward(managerId)

        if (result.isSuccess) {
            result.getOrNull()?.let {
                with(routingMgr) {
                    // As in handleForwardActivation, any forward type other than "Deactivation" counts
                    // as active.
                    val state = ForwardStatus(
                        isActivated = "Deactivation" != it.forwardType,
                        forwardDestination = it.forwardTo,
                        forwardType = it.forwardType
                    )
                    // Adds or replaces the entry for this managerId without touching other
                    // managers.
                    stateMap.update { map ->
                        map + (managerId to state)
                    }
                }
            }
        }
    }
}
