package app.manager

import app.network.api.RetrofitBuilder
import logging.Logger

class FetchGroupMissedCallCounterAction(private val contact: String, private val manager: CallLogMgr) {
    suspend operator fun invoke() {
        // Only a successful fetch changes the cache; on error the previous count for this contact
        // stays and the error is just logged.
        val response = RetrofitBuilder.devicesService.getMissedCount(contact)
        if (response.isSuccess) {
            Logger.debug("CallLogMgr", "fetchGroupMissedCallCounter success")
            // The count is stored before fetchGroupMissedCount runs, so that call sees the new
            // total.
            manager.groupMissedCounts[contact] = response.value!!.total
            manager.fetchGroupMissedCount(contact)
        }
        response.error?.let { error ->
            Logger.error("CallLogMgr", "fetchGroupMissedCallCounter error : $error")
        }
    }
}
