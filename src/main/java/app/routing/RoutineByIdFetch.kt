/*
 * Fetches one personal routine and merges it into the routing manager's state holder. A known
 * routine, matched by routineId, has its fields overwritten in place and the holder is notified,
 * while an unknown one is added. The raw result is returned, so callers can still inspect success
 * or the error.
 */
package app.routing

import app.network.api.RetrofitBuilder
import datamodel.DeviceMode
import datamodel.HuntingGroups
import datamodel.OutOfOffice
import datamodel.RoutineCli

/**
 * Fetches a routine by its id, then updates the matching routine of the state holder
 * or adds it when it is not known yet.
 */
internal class RoutineByIdFetch(
    private val routingMgr: RoutingManager,
    private val routineId: String
)  {

    suspend fun run() = routingMgr.stateHolder.let {
        val result = RetrofitBuilder.groupService.getPersonalRoutine(routineId)

        if (result.isSuccess) {
            val response = result.value!!
            // Update the routine status
            var updated = false
            // The loop walks a snapshot and stops at the first routine whose id matches, so any
            // later routine with the same id is left unchanged.
            for (routine in it.snapshot()) {
                if (routine.routineId == response.routineId) {
                    routine.name = response.name
                    routine.isActive = response.isActive
                    routine.presence = response.presence
                    // CLI options, device mode, hunting groups and out-of-office are rebuilt as
                    // new objects from the response fields instead of taking the response's own
                    // objects.
                    routine.cliOptions = response.cliOptions.let { cli ->
                        RoutineCli(cli.manage, cli.policy, cli.phoneNumberId, cli.anonymous) }
                    routine.isFullyLoaded = response.isFullyLoaded
                    routine.deviceMode = response.deviceMode.let { dm ->
                        DeviceMode(dm.manage, dm.mode) }
                    routine.immediateForward = ForwardStatus.copy(response.immediateForward)
                    routine.busyForward = ForwardStatus.copy(response.busyForward)
                    routine.noReplyForward = ForwardStatus.copy(response.noReplyForward)
                    routine.huntingGroups = response.huntingGroups.let { hg ->
                        HuntingGroups(hg.manage, hg.withdrawAll) }
                    routine.outOfOffice = response.outOfOffice.let { ooo ->
                        OutOfOffice(ooo.manage, ooo.active, ooo.message) }
                    // This overrides the server value set a few lines above, so a matched routine
                    // is always marked fully loaded.
                    routine.isFullyLoaded = true
                    updated = true
                    break
                }
            }
            // Edits made in place go through notifyChanged; an unknown routine is added as the
            // response object itself.
            if (updated) {
                // Notify routine state must be updated
                it.notifyChanged()
            } else {
                it.add(response)
            }
        }
        result
    }
}
