/*
 * Fetches the incoming blacklist of one call group, stores it on that group in CallGroupMgr, and
 * notifies the group's listeners. The request is made only when the group exists, the user has the
 * manager role in it and the user's PBX info carries a systemId; otherwise a failure is returned
 * with no network call.
 */
package cyvolia

import infra.rest.listeners.RainbowResult
import contact.ErrorFactory
import infrastructure.Infrastructure
import app.network.api.RetrofitBuilder
import logging.Logger

private const val TAG = "CyvoLiaMgr"

class FetchBlockedNumbersTask(private val manager: CallGroupMgr, private val groupId: String) {

    suspend fun run(): RainbowResult<List<String>> {
        Logger.info(TAG, ">getGroupBlockedNumbers")
        val group = manager.getGroupById(groupId) ?: return ErrorFactory.failure("Group not found")
        if (!group.settings.roles.contains("manager")) {
            return ErrorFactory.failure("User is not manager in the group")
        }
        val systemContact = Infrastructure.InstanceHolder.getInstance().userMgr.user.getPbxInfo()
            ?: return ErrorFactory.failure("No systemId found for user")

        val systemId = systemContact.systemId ?: return ErrorFactory.failure("No systemId found for user")

        val response = RetrofitBuilder.groupService.getIncomingBlacklist(systemId, groupId)
        if (response.isSuccess) {
            val blockedNumbers = response.value!!
            Logger.info(TAG, "success retrieving blocked numbers for group $groupId : ${blockedNumbers.size} blocked numbers")

            // The group is looked up again after the request, because the manager's list may have
            // been replaced while the request was pending.
            val callGroup = manager.getGroupById(groupId)
            if (callGroup != null) {
                callGroup.blockedNumbers.clear()
                callGroup.blockedNumbers.addAll(blockedNumbers)
                // Listeners are copied under their own lock and then called outside it.
                synchronized(callGroup.listeners) {
                    callGroup.listeners.toTypedArray()
                }.forEach {
                    it.onBlockedNumbersChanged()
                }
            }
        }
        return response
    }
}
