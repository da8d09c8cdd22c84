package app.routing

import logging.Logger
import app.network.api.RetrofitBuilder

/**
 * Loads the personal routines of a BribeVik user into the routines state holder
 */
internal class RoutinesListLoad(private val routingMgr: RoutingManager) {

    suspend fun run() {
        // Routines exist only for BribeVik users, so other users leave the state holder untouched.
        if(!routingMgr.sdk.user.isBribeVik) { return }

        val result = RetrofitBuilder.getGroupService().getPersonalRoutines()

        result.onSuccess {
            Logger.info("RoutingMgr", "Loaded routines successfully")
            // Replaces the whole list with the server's routines, which may be empty.
            routingMgr.stateHolder.setItems(it.routines)

        }.onFailure {
            Logger.error("RoutingMgr", "Failed to load routines: ${it.code} ${it.message}")
        }
    }
}
