/*
 * Rebuilds voicemailCounters in place from the group message summary. Each group id maps to the
 * newCount of its first entry typed voice, or 0 if there is none. The total counter is then
 * notified, and the success result returns that same shared map.
 */
package app.handlers

import logging.Logger
import app.network.api.RetrofitBuilder
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import rest.voicemail.GroupVoicemailCounterResponse

suspend fun fetchCyvoLiaVoicemailCounter(voicemailMgr: VoicemailMgr): RainbowResult<HashMap<String?, Int?>?> {
	Logger.info("VoicemailMgr", ">fetchCyvoLiaVoicemailCounter")

	val response: RainbowResult<List<GroupVoicemailCounterResponse>?> = RetrofitBuilder.groupService.getGroupsMessagesSummary()

	if (response.isSuccess) {
		val groups = response.value!!
		Logger.info("VoicemailMgr", ("fetch groups voicemail counter success " + groups.size))



		val map: HashMap<String?, Int?> = voicemailMgr.voicemailCounters
		// Clearing drops groups that are absent from the reply, while keeping the map instance
		// that others hold.
		map.clear()
		val tempMap = LinkedHashMap<String?, Int?>()
		for (g in groups) {
			val groupId = g.groupId
			val voiceMessage = g.messages.find { it.type == "voice" }
			val count = voiceMessage?.newCount ?: 0
			// If a group id repeats, its last count wins.
			tempMap.put(groupId, count)
		}
		map.putAll(tempMap)
		voicemailMgr.notifyTotalCounter()

		return RainbowResult.success(map)

	} else {
		return RainbowResult.failure(response.error!!)
	}
}
