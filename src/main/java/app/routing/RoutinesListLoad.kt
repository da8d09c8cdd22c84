package app.routing

import logging.Logger
import app.network.api.RetrofitBuilder

/**
 * Loads the personal routines of a BribeVik user into the routines state holder
 */
internal class RoutinesListLoad(private val routingMgr: RoutingManager) {

    suspend fun run() {
        // Routines exist only for BribeVik users, so other users leave the state holder untouched.
        if(!routingMgr.sdk.user.isBribeVikUser) { return }

        val result = RetrofitBuilder.groupService.getPersonalRoutines()

        if (result.isSuccess) result.value!!.let {
            Logger.info("RoutingMgr", "Loaded routines successfully")
            // Replaces the whole list with the server's routines, which may be empty.
            routingMgr.stateHolder.replaceAll(it.routines)
        }
        result.error?.let {
            Logger.error("RoutingMgr", "Failed to load routines: ${it.code} ${it.message}")
        }
    }
}
