/*
 * Fetches the ACD group status for the manager's group and stores it on the manager; an error
 * clears the stored status to null and is logged.
 */
package app.manager

import app.network.api.RetrofitBuilder
import logging.Logger

class AcdFetchGroupDetailsCoroutine(private val acdMgr: AcdManager) {

    suspend fun execute() {
        val fetchGroupResponse = RetrofitBuilder.profileService.getAcdGroupStatus(acdMgr.groupId)

        if (fetchGroupResponse.isSuccess) {
            acdMgr.setGroupStatus(fetchGroupResponse.value)
        }

        fetchGroupResponse.error?.let {
            acdMgr.setGroupStatus(null)
            Logger.error(TAG, ">fetchGroupDetails error: $it")
        }
    }

    companion object {
        private val TAG: String = "AcdMgr"
    }
}
