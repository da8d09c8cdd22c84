/*
 * Fetches one contact's missed-call total from the devices service. On success it stores the total
 * in the manager and then notifies the manager. Failures are only logged.
 */
package app.manager

import app.network.api.RetrofitBuilder
import logging.Logger

class FetchGroupMissedCallCounterAction(private val contact: String, private val manager: CallLogMgr) {
    suspend operator fun invoke() {
        RetrofitBuilder.devicesService.getMissedCount(contact)
            .onSuccess { result ->
                Logger.debug("CallLogMgr", "fetchGroupMissedCallCounter success")
                // This is written before the next call, so fetchGroupMissedCount runs with the map
                // already updated.
                manager.groupMissedCounts[contact] = result.total
                manager.fetchGroupMissedCount(contact)
            }
            .onFailure { error ->
                Logger.error("CallLogMgr", "fetchGroupMissedCallCounter error : $error")
            }
    }
}
